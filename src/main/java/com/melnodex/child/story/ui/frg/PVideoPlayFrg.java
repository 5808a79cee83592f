/*
 * Portrait video player page built on VideoPlayFrg. It places a PlayerControlView inside a
 * ConstraintLayout and switches the player container between filling that layout and a 16:9 strip
 * below the status bar. From the list bean in the arguments it requests up to 30 items and picks a
 * start item: the one remembered for that list in Prefs, otherwise the first. It then asks the
 * base class to load videos. Arriving related videos are merged with that list, with duplicates
 * and the current id dropped, and the start item is put first before the playlist goes to the
 * player view.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.play.PlayStarActivity;
import com.melnodex.child.story.ui.controller.ad.BannerAdController;
import com.melnodex.child.story.ui.controller.ad.PortraitBannerAdController;
import com.melnodex.child.story.ui.view.player.PlayerControlView;
import com.melnodex.child.story.ui.view.player.PlayerPanel;
import com.melnodex.child.story.ui.view.player.ScreenMode;
import com.melnodex.child.story.util.EntryType;
import com.google.gson.reflect.TypeToken;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import lib.core.ui.view.TextViewBinder;
import lib.common.base.util.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class PVideoPlayFrg extends VideoPlayFrg {
    /**
     * The player plugin is added to this layout, and setScreenMode re-applies playerContainer's
     * constraints within it.
     */
    private ConstraintLayout playerLayout;
    /**
     * Starts as Small; isLocked, onResume and onKeyEvent branch on it.
     */
    private ScreenMode screenMode = ScreenMode.Small;
    /**
     * Items from the list bean's request. restoreStarPick and saveStarPick search this list, and
     * updateRelatedList puts its items ahead of recommendations.
     */
    private List<CommonBean> relatedList = new ArrayList<>();
    /**
     * The item placed first in the playlist. It is an empty bean until a list loads or play is
     * called.
     */
    private CommonBean starPick = new CommonBean();
    /**
     * Measured once in createPlayerLayout and reused as the top margin outside Small mode.
     */
    private int statusBarHeight;
    /**
     * Read lazily from the arguments by getListBean. Its resourceId is also the key under which
     * the start item is remembered.
     */
    private CommonBean listBean;

    protected static final String LIST_BEAN_ARG = "PARAM_LIST_BEAN";

    @Override
    public boolean isLocked() {
        return screenMode == ScreenMode.Full;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only in Small mode, and only on API 23 and above, does the decor view take
        // PlayActivity's status flags.
        if (screenMode == ScreenMode.Small) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                getHostActivity().getWindow().getDecorView().setSystemUiVisibility(PlayActivity.sAudioStatusColor);
        }
    }

    private void setTopMargin(int topMargin) {
        // The cast means playerContainer's params must be ConstraintLayout.LayoutParams, so the
        // container has to sit directly inside a ConstraintLayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) playerContainer.getLayoutParams();
        lp.topMargin = topMargin;
        playerContainer.setLayoutParams(lp);
    }

    /**
     * Stores rootId under "gameId", resId under "seekPos" and the entry type as its ordinal, which
     * depends on EntryType's declaration order.
     */
    public static VideoPlayFrg newInstance(int rootId, int resId, EntryType entryType, CommonBean bean) {
        Bundle args = new Bundle();
        args.putInt("gameId", rootId);
        args.putInt("seekPos", resId);
        args.putInt("PARAM_FROM_TYPE", entryType.ordinal());
        args.putParcelable(LIST_BEAN_ARG, bean);
        VideoPlayFrg infoFrg = new PVideoPlayFrg();
        infoFrg.setArguments(args);
        return infoFrg;
    }

    @Override
    protected PlayerPanel getPlayerView() {
        // Created once and cached. createPlayerLayout and createControlBar both go through here,
        // and the first call also loads listBean from the arguments.
        if (playerView == null) {
            playerView = new PlayerControlView(getHostActivity(), this, getListBean());
        }
        return playerView;
    }

    @Override
    protected ViewGroup createPlayerLayout(LayoutInflater inflater, ViewGroup container) {
        ViewGroup plV = (ViewGroup) inflater.inflate(R.layout.activity_video_p, container, false);
        playerView = getPlayerView();
        playerLayout = (ConstraintLayout) findView(plV, R.id.main_layout);
        View pv = playerView.getPlugin();
        // The plugin view is constrained to all four parent edges, so it covers main_layout.
        playerLayout.addView(pv);
        ConstraintSet set = new ConstraintSet();
        set.connect(pv.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(pv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(pv.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.connect(pv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.applyTo(playerLayout);

        playerContainer = (FrameLayout) findView(plV, R.id.layout_melnodex_player);
        statusBarHeight = TextViewBinder.getStatusBarHeight(getHostActivity());
        // The container starts below the status bar.
        setTopMargin(statusBarHeight);
        return plV;
    }

    @Override
    protected void loadStarList() {
        // Reads the field, so it relies on getListBean having run, as happens when the player view
        // is built. Without a list bean nothing is requested.
        CommonBean listBean = this.listBean;
        if (listBean == null)
            return;
        // Requests page 0 with 30 items. Both the normal and the empty result go to
        // parseRelatedList, and errors are ignored, leaving the previous list in place.
        RequestParams params = BabyApi.beanList(listBean, 0, 30);
        RequestFactory.newJsonEntityRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                parseRelatedList(jsonObject);
            }
        }, true, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                parseRelatedList(jsonObject);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {

            }
        });
    }

    private void parseRelatedList(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        // Items are parsed with cdnhost as their base URL, which is empty when the key is missing.
        String baseUrl = JsonUtil.getString(jsonObject, "cdnhost", "");
        List<CommonBean> list = null;
        if (jsonObject.has("list")) {
            list = new JsonArrayParser<CommonBean>().parsePage(jsonObject, "list", CommonBeanParser.forBaseUrl(baseUrl),
                    null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object data) {
                            CacheKeyHelper.getInstance().cacheBean(bean);
                            CacheKeyHelper.getInstance().cacheBean(bean);
                            return bean;
                        }
                    });
        }
        // An absent or empty list keeps the previous relatedList and start item, and skips loading
        // videos.
        if (list == null || list.size() == 0)
            return;
        relatedList = list;
        // A remembered pick wins; otherwise the first item becomes both the start item and the
        // current id.
        if (!restoreStarPick()) {
            starPick = list.get(0);
            currentId = list.get(0).resourceId;
        }
        loadVideoList(null);
    }

    @Override
    protected void onRelatedListLoaded(JSONObject jsonObject) {
        // Recommendations use the default parser instance with no cdnhost base, and each one is
        // cached before merging.
        CommonBeanParser parser = CommonBeanParser.getInstance();
        FilterableList<CommonBean> list = new PagedListParser<CommonBean>().parsePage(jsonObject, "list", parser,
                null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean bean, Object data) {
                        CacheKeyHelper.getInstance().cacheBean(bean);
                        return bean;
                    }
                });
        updateRelatedList(list);
    }

    /**
     * Example: relatedList ids [5, 7, 9], currentId 7 and recommendation ids [9, 11, 7] give [5,
     * 9], then 11 is added to give [5, 9, 11], and finally the start item goes in front.
     */
    private void updateRelatedList(FilterableList<CommonBean> recList) {
        FilterableList<CommonBean> playList = new FilterableList<>();
        HashSet<Integer> recids = new HashSet<>();
        if (relatedList != null && relatedList.size() > 0) {
            for (CommonBean bean : relatedList) {
                if (bean.resourceId != currentId) {
                    recids.add(bean.resourceId);
                    playList.add(bean);
                }
            }
        }
        if (recList != null && recList.size() > 0) {
            for (CommonBean bean : recList) {
                if (bean.resourceId != currentId && !recids.contains(bean.resourceId)) {
                    playList.add(bean);
                }
            }
        }
        // The player's current item, when there is one, replaces starPick before it is saved and
        // placed first.
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        if (bean != null) {
            starPick = bean;
        }
        saveStarPick();
        // Entries equal to currentId were skipped above, so the start item normally appears only
        // once, at the head.
        playList.add(0, starPick);
        getPlayerView().setPlaylist(playList, currentId);
    }

    private CommonBean getListBean() {
        if (listBean == null) {
            Bundle bd = getArguments();
            if (bd != null) {
                listBean = bd.getParcelable(LIST_BEAN_ARG);
            }
        }
        return listBean;
    }

    /**
     * Returns false when nothing is stored, when no positive id is stored for this list, or when
     * the stored id is not in relatedList. On success, starPick and currentId point at the
     * matching item. listBean is non-null here because loadStarList returns before making a
     * request without it.
     */
    private boolean restoreStarPick() {
        HashMap<Integer, Integer> map = new HashMap<>();
        String json = Prefs.getString("key_star_pid");
        if (!TextUtils.isEmpty(json)) {
            //map data structure: <Integer, Integer> listBean resourceId -- recBean starPId
            map = GsonHelper.getGson().fromJson(json, new TypeToken<HashMap<Integer, Integer>>() {
            }.getType());
        }
        if (map.isEmpty())
            return false;
        Integer starPid = map.get(listBean.resourceId);
        if (starPid == null || starPid <= 0)
            return false;
        for (CommonBean bean : relatedList
        ) {
            if (bean.resourceId == starPid) {
                starPick = bean;
                currentId = bean.resourceId;
                return true;
            }
        }
        return false;
    }

    /**
     * Writes only when starPick's id is in relatedList, so ids that come only from recommendations
     * or the player are not remembered. The stored map is read, updated for this list's id and
     * written back, which keeps entries for other lists.
     */
    private void saveStarPick() {
        if (relatedList == null && relatedList.size() <= 0)
            return;
        boolean conDone = false;
        for (CommonBean bean : relatedList) {
            if (bean.resourceId == starPick.resourceId) {
                conDone = true;
            }
        }
        if (!conDone)//current playBean can not be other than recList
            return;
        HashMap<Integer, Integer> map = new HashMap<>();
        String json = Prefs.getString("key_star_pid");
        if (!TextUtils.isEmpty(json)) {
            //map data structure: <Integer, Integer> listBean resourceId -- recBean starPId
            map = GsonHelper.getGson().fromJson(json, new TypeToken<HashMap<Integer, Integer>>() {
            }.getType());
        }
        map.put(listBean.resourceId, starPick.resourceId);
        Prefs.putString("key_star_pid", GsonHelper.getGson().toJson(map));

    }

    @Override
    public void play(CommonBean bean, boolean userClick) {
        // Saves the old playlist under the previous currentId before switching, so that id still
        // names the list it came from. It then resets paging for the new id to 0 and reloads with
        // the "play_rec" tag.
        int resId = bean.resourceId;
        stop();
        putPlaylist(currentId, PlayerLocator.getPlayer().getPlaylist());
        starPick = bean;
        currentId = resId;
        recLoading = false;
        putPageIndex(resId, 0);
        loadVideoList("play_rec");
    }

    public void showStarPanel(PlayStarActivity.Orientation orientation) {
        // Ignored while the panel reports full screen; otherwise the orientation is passed to the
        // control view.
        PlayerPanel panel = getPlayerView();
        if (panel != null && panel.isFullScreen()) {
            return;
        }
        ((PlayerControlView) panel).onOrientationChanged(orientation);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // In Full mode every key is consumed. It leaves full screen unless the panel is locked
        // (isFullScreen reports the lock).
        if (screenMode == ScreenMode.Full) {
            PlayerPanel panel = getPlayerView();
            if (panel == null || panel.isFullScreen()) {
                return true;
            }
            ((PlayerControlView) panel).toggleFullScreen();
            return true;
        } else {
            // Outside Full mode, the base class handles the key.
            return super.onKeyEvent(keyCode, event);
        }
    }

    @Override
    public void setScreenMode(ScreenMode mode) {
        // Small makes the container fill playerLayout with no top margin. Any other mode pins the
        // container to the top, left and right at a 16:9 ratio below the status bar.
        if (mode == ScreenMode.Small) {
            ConstraintSet set = new ConstraintSet();
            set.connect(playerContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            set.connect(playerContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(playerContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(playerContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.applyTo(playerLayout);
            setTopMargin(0);
        } else {
            ConstraintSet set = new ConstraintSet();
            set.connect(playerContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            set.connect(playerContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(playerContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.setDimensionRatio(playerContainer.getId(), "16:9");
            set.applyTo(playerLayout);
            setTopMargin(statusBarHeight);
        }
        // controlBar is the PortraitBannerAdController built in createControlBar, and it is
        // switched to the same mode.
        PortraitBannerAdController sbc = (PortraitBannerAdController) controlBar;
        sbc.switchScreenMode(mode);
        screenMode = mode == ScreenMode.Small ? ScreenMode.Full : ScreenMode.Small;
    }


    @Override
    protected BannerAdController createControlBar(ViewGroup container) {
        // The banner ad lives in the control view's ad container, so this call also forces the
        // player view to exist.
        ViewGroup adCon = ((PlayerControlView) getPlayerView()).getAdContainer();
        return new PortraitBannerAdController(getHostActivity(), adCon);
    }
}
