/*
 * Plays a radio collection by fetching its pages one after another until it finds the item to
 * resume from, and keeps a persisted list of recently used radio ids. playRadio either toggles the
 * current playlist or starts requestRadioPage at page 0 with an empty FilterableList. Each
 * response goes through loadRadioPage, which appends the page to that list and then either hands
 * the whole list to PlayLauncher or requests the next page. restoreRadioState reads the saved ids,
 * deletes each id's saved playlist file, clears the list and records the first init time.
 */
package com.melnodex.child.story.ui.util;

import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.LoadableFrg;

import lib.common.core.utils.JsonUtil;
import lib.common.core.callback.Callback;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;
import lib.common.base.io.StorageUtils;
import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AppStartup {
    /**
     * Ordered oldest first with no duplicates, and mirrored into preferences as the ids joined by
     * "|".
     */
    private static ArrayList<Integer> recentRadioIds = new ArrayList<>();
    public static long APP_INIT_TIME = 0;
    private static final String RADIO_PID_KEY = "key_radio_pid";

    /**
     * Moves id to the end of the list, dropping any earlier copy, then rewrites the whole
     * preference string. Saving ids 5, 9 and then 5 again stores "9|5". The Integer cast makes
     * remove delete by value rather than by index.
     */
    public static void saveRecentRadioId(int id) {
        recentRadioIds.remove((Integer) id);
        recentRadioIds.add(id);
        String recentRadios = "";
        for (int i = 0; i < recentRadioIds.size(); i++) {
            if (i == recentRadioIds.size() - 1) {
                recentRadios += String.valueOf(recentRadioIds.get(i));
            } else {
                recentRadios += String.valueOf(recentRadioIds.get(i)) + "|";
            }
        }
        Logger.d("TAG", "保存的是：" + recentRadios);
        Prefs.putString(RADIO_PID_KEY, recentRadios);
    }

    /**
     * Parses one page and applies cache state to each item as it is parsed. A missing or empty
     * page ends the chain without starting playback. Here page is already the number of the next
     * page to request.
     */
    private static void loadRadioPage(JSONObject obj, CommonBean bean, int plId, FilterableList<CommonBean> pageList, int page, int size) {
        String cdn = JsonUtil.getString(obj, "cdnhost", "");
        FilterableList<CommonBean> list = new PagedListParser<CommonBean>().parsePage(
                obj,
                "data",
                CommonBeanParser.forBaseUrl(cdn),
                null,
                new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean item, Object extra) {
                        CacheKeyHelper.getInstance().applyState(item);
                        CacheKeyHelper.getInstance().applyCacheState(item);
                        return item;
                    }
                }
        );
        if (list == null || list.size() == 0) {
            return;
        }

        // parse parent info
        ArrayList<CommonBean> infoList = new PagedListParser<CommonBean>().parsePage(obj, "info", CommonBeanParser.forBaseUrl(cdn), null, null);
        // Indexes the "info" records by resourceId, so each item whose parentPid matches one of
        // them gets that record's title as album and its image as parentImageUrl.
        if (infoList != null && infoList.size() > 0 && list.size() > 0) {
            HashMap<Integer, CommonBean> map = new HashMap<>();
            for (CommonBean cmn : infoList) {
                map.put(cmn.resourceId, cmn);
            }
            for (CommonBean cmn : list) {
                CommonBean parent = map.get(cmn.parentPid);
                if (parent != null) {
                    cmn.album = parent.title;
                    cmn.parentImageUrl = parent.image;
                }
            }
        }

        // startPos is an index into the accumulated list, not into this page. With 20 items
        // already loaded and the target at position 3 of this page, startPos is 23. With no target
        // id (plId <= 0), playback starts at 0.
        int startPos = -1;
        if (plId > 0) {
            // check if in this page
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).resourceId == plId) {
                    startPos = pageList.size() + i;
                    break;
                }
            }
        } else {
            startPos = 0;
        }

        pageList.addAll(list);
        pageList.setMore(JsonUtil.getInt(obj, "hasmore", 0) == 1);
        pageList.setPage(list.getPage());

        // 找到起始位置就播放，否则继续请求下一页
        if (startPos >= 0) {
            PlayLauncher.getInstance().playFromList(pageList, bean, startPos);
        } else {
            // The target is not on this page, so the next page is fetched into the same list. The
            // chain stops only when a page comes back empty, the target is found, or a request
            // fails.
            requestRadioPage(page, size, bean, plId, pageList);
        }
    }

    /**
     * A null bean makes this a no-op. The normal callback and the empty-result callback both
     * continue through loadRadioPage with page + 1. An error only shows a network-check toast,
     * which ends the chain.
     */
    private static void requestRadioPage(final int page, final int size, final CommonBean bean, final int plId, final FilterableList<CommonBean> pageList) {
        if (bean == null) {
            return;
        }
        RequestParams param = BabyApi.radio(bean.resourceId, page, size);
        RequestFactory.newJsonObjectRequest().execute(param,
                new RequestCallbacks.SimpleCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject obj) {
                        loadRadioPage(obj, bean, plId, pageList, page + 1, size);
                    }
                }, true, new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject obj) {
                        loadRadioPage(obj, bean, plId, pageList, page + 1, size);
                    }
                },
                new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        ToastUtil.toast("请检查网络状态");
                    }
                });
    }

    /**
     * Builds a stub bean for an item's parent collection from the album fields that loadRadioPage
     * filled in. Returns null when the item is null, its parentPid is not positive, or its album
     * is empty.
     */
    public static CommonBean toPlaylistItem(CommonBean cmn) {
        if (cmn == null) {
            return null;
        }
        if (cmn.parentPid <= 0 || TextUtils.isEmpty(cmn.album)) {
            return null;
        }

        CommonBean plItem = new CommonBean();
        plItem.resourceId = cmn.parentPid;
        plItem.title = cmn.album;
        plItem.image = cmn.parentImageUrl;
        return plItem;
    }

    /**
     * Every "|"-separated part of the saved string must parse as an int, or Integer.valueOf
     * throws. The preference and the in-memory list are both emptied afterwards. APP_INIT_TIME is
     * set only on the first call, while it is still 0 or less.
     */
    public static void restoreRadioState() {
        String recentRadios = Prefs.getString(RADIO_PID_KEY, "");
        Logger.d("TAG", "加载的是：" + recentRadios);
        if (!TextUtils.isEmpty(recentRadios)) {
            String[] as = recentRadios.split("\\|");
            for (String id : as) {
                recentRadioIds.add(Integer.valueOf(id));
            }
            for (int id : recentRadioIds) {
                Prefs.getInt("key_col_last_bean_" + id, 0);
                StorageUtils.delete(AppConfig.CONTEXT.getFilesDir().getPath() + "/lastPlaylist_" + id);
            }
            Prefs.putString(RADIO_PID_KEY, "");
            recentRadioIds.clear();
        }

        if (APP_INIT_TIME <= 0) {
            APP_INIT_TIME = System.currentTimeMillis();
        }
    }

    /**
     * If the bean is already the parent of the current playlist, this only toggles play/pause.
     * Otherwise it resumes from the saved playlist's current id when one exists; 0 means start
     * from the first item.
     */
    public static void playRadio(CommonBean bean) {
        int plId = PlayListManager.getParentId();

        if (plId == bean.resourceId) {
            MainPlayController.getInstance().playOrPause();
            return;
        }

        Playlist pl = AudioRepository.Ins.findPlaylist(bean.resourceId);
        int playingId = 0;
        if (pl != null) {
            playingId = pl.getCurrentId();
        }
        requestRadioPage(0, LoadableFrg.getPageSize(), bean, playingId, new FilterableList<CommonBean>());
    }
}
