/*
 * A radio-style playback page that pulls audio items from the server one page at a time and feeds
 * them into the shared playlist. newInstance stores the starting bean and, if a saved playlist
 * exists, the id that was last playing. loadPage with the radio type calls requestRadio. Both the
 * success and empty responses reach loadRadioPage, which parses and de-duplicates the items,
 * appends them to the playlist, and then either resumes or starts playback. If the remembered id
 * is not on that page, loadRadioPage asks for the next page, and it keeps doing so until the id is
 * found or a page comes back empty.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.AppStartup;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.util.AppConstants;
import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class AudioPlayRadioFrg extends AudioPlayFrg {

    /**
     * Set in onBindViews; refreshAlbumInfo fills it with the title of PlayListManager's current
     * bean.
     */
    private TextView cnameView;

    /**
     * Resource ids accepted so far across every page loaded by this fragment. The item filter
     * checks and fills it, so an id repeated on a later page, or twice on one page, is appended
     * only once.
     */
    private HashSet<Integer> seenIds = new HashSet<>();

    /**
     * Id to resume, read from the saved playlist in newInstance. Zero means there is nothing to
     * resume and playback starts at index 0.
     */
    private int playingId;

    /**
     * Parses one radio page and decides whether to resume, start playback, or fetch the next page.
     * Items are filtered and cache-tagged while they are parsed. Album title and cover come from
     * the response's info section, and the play index is worked out before appendPlayList grows
     * the list.
     */
    private void loadRadioPage(JSONObject response) {
        // The base URL read from the response, or empty when absent, is handed to the parser for
        // both the data and info sections.
        String cdnHost = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> parseList = new PagedListParser<CommonBean>()
                .parsePage(response, "data", CommonBeanParser.forBaseUrl(cdnHost), new ItemFilter<CommonBean>() {
                    // Skips items that are already part of this radio's list.
                    @Override
                    public boolean accept(CommonBean commonBean) {
                        // The filter has a side effect: accepting an item also records its id, so
                        // a duplicate later in the same page is rejected as well.
                        if (AudioPlayRadioFrg.this.seenIds != null && AudioPlayRadioFrg.this.seenIds.contains(Integer.valueOf(commonBean.resourceId))) {
                            return false;
                        }
                        AudioPlayRadioFrg.this.seenIds.add(Integer.valueOf(commonBean.resourceId));
                        return true;
                    }
                }, new Callback<CommonBean>() {
                    // Each accepted item gets its cache state applied before it goes into the
                    // list.
                    @Override
                    public CommonBean call(CommonBean commonBean, Object extra) {
                        CacheKeyHelper.getInstance().applyCacheState(commonBean);
                        CacheKeyHelper.getInstance().applyCacheState(commonBean);
                        return commonBean;
                    }
                });
        // An empty page stops the chain here, so a playingId that appears on no page ends the
        // paging without starting playback.
        if (parseList == null || parseList.size() == 0) {
            return;
        }
        // Parent entries are keyed by resourceId and matched against each item's parentPid; items
        // with no matching parent keep their own album and image fields.
        ArrayList<CommonBean> parentList = new PagedListParser<CommonBean>().parsePage(response, "info", CommonBeanParser.forBaseUrl(cdnHost), null, null);
        if (parentList != null && parentList.size() > 0 && parseList.size() > 0) {
            HashMap<Integer, CommonBean> hashMap = new HashMap<>();
            for (CommonBean commonBean : parentList) {
                hashMap.put(Integer.valueOf(commonBean.resourceId), commonBean);
            }
            // Copy album title and cover from the matching parent entry.
            Iterator<CommonBean> it = parseList.iterator();
            while (it.hasNext()) {
                CommonBean item = it.next();
                CommonBean parent = hashMap.get(Integer.valueOf(item.parentPid));
                if (parent != null) {
                    item.album = parent.title;
                    item.parentImageUrl = parent.image;
                }
            }
        }
        // Index into the whole playlist, counted before appending. Example: if the playlist
        // already holds 20 items and the remembered id is the third item of this page (i = 2),
        // playIndex = 20 + 2 = 22, which is where that item lands after appendPlayList.
        int playIndex = -1;
        if (this.playingId > 0) {
            int i = 0;
            while (true) {
                if (i >= parseList.size()) {
                    break;
                } else if (parseList.get(i).resourceId == this.playingId) {
                    playIndex = getPlayList().size() + i;
                    break;
                } else {
                    i++;
                }
            }
        } else {
            // With no remembered id, playback starts from the first item of the entire playlist.
            playIndex = 0;
        }
        // A hasmore value of 1 marks that further pages exist; a missing value counts as 0.
        parseList.setMore(JsonUtil.getInt(response, "hasmore", 0) == 1);
        appendPlayList(parseList);
        // playIndex stays -1 only when a remembered id is not on this page, which drops through to
        // requesting the next page.
        if (playIndex >= 0) {
            // The same radio is already loaded: only resume it instead of restarting.
            if (PlayListManager.getParentId() == getAlbumKey() && this.playingId > 0 && this.playingId == PlayListManager.getPlayingId()) {
                if (MainPlayController.getInstance().isPlaying()) {
                    return;
                }
                MainPlayController.getInstanceCompat(getContext()).playOrPause();
                return;
            }
            // Playback is started from the full playlist. The start bean is the radio's own bean
            // when isRadioType holds, otherwise currentBean.
            PlayLauncher aPlayer = PlayLauncher.getInstance();
            boolean isRadioType = isRadioType();
            CommonBean startBean = isRadioType ? this.playParams.playBean : this.currentBean;
            aPlayer.playFromList(getPlayList(), startBean, playIndex);
            return;
        }
        // Keeps paging until the remembered id turns up or an empty page ends the search.
        loadPage(PlayType.TYPE_PLAY_RADIO);
    }

    /**
     * The page number is advanced when the request is sent, not when the reply arrives, so the
     * next call asks for the following page. Errors only show a toast and trigger no further
     * loading.
     */
    private void requestRadio() {
        int pageNumber = getPageNumber();
        RequestParams params = BabyApi.radio(getAlbumKey(), pageNumber, this.pageSize);
        setPageNumber(pageNumber + 1);
        RequestFactory.newJsonEntityRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                AudioPlayRadioFrg.this.loadRadioPage(response);
            }
        }, true, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                AudioPlayRadioFrg.this.loadRadioPage(response);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError apiError) {
                ToastUtil.show("请检查网络状态");
            }
        });
    }

    /**
     * Writes sourceIndex and sourceName onto the passed bean as rootId and framePath, so the
     * caller's bean is changed. The playing id is taken from the saved playlist for the bean's
     * resourceId, if one exists.
     */
    public static AudioPlayRadioFrg newInstance(CommonBean commonBean, String sourceName, int sourceIndex) {
        AudioPlayRadioFrg audioPlayRadioFrg = new AudioPlayRadioFrg();
        audioPlayRadioFrg.playParams = new PlayParams(0, commonBean.resourceId, PlayType.TYPE_PLAY_RADIO);
        audioPlayRadioFrg.playParams.playBean = commonBean;
        audioPlayRadioFrg.sourceIndex = sourceIndex;
        audioPlayRadioFrg.sourceName = sourceName;
        commonBean.rootId = sourceIndex;
        commonBean.framePath = sourceName;
        Playlist playlist = AudioRepository.Ins.getPlaylist(commonBean.resourceId);
        if (playlist != null) {
            audioPlayRadioFrg.playingId = playlist.getCurrentId();
        }
        return audioPlayRadioFrg;
    }

    @Override
    protected void onBindViews(View view) {
        this.cnameView = (TextView) view.findViewById(R.id.tv_cname);
        view.findViewById(R.id.tv_timing).setOnClickListener(this);
    }

    /**
     * For the radio type the key is the id given to PlayParams in newInstance. It is used both as
     * the request's album argument and in the resume check against PlayListManager.getParentId.
     */
    @Override
    protected int getAlbumKey() {
        if (isRadioType()) {
            return this.playParams.albumId;
        }
        return super.getAlbumKey();
    }

    @Override
    protected void refreshAlbumInfo(CommonBean commonBean) {
        // With a current list bean the full UI is shown, the collect button is hidden and the name
        // view shows that bean's title. Otherwise the minimal UI is used. The album text always
        // comes from the bean passed in.
        if (PlayListManager.getCurBean() != null) {
            setMinimalUi(false);
            this.collectText.setVisibility(View.GONE);
            CommonBean curBean = PlayListManager.getCurBean();
            this.cnameView.setText(curBean.title);
        } else {
            setMinimalUi(true);
        }
        this.albumText.setText(commonBean.album);
    }

    @Override
    protected void updateForBean(CommonBean commonBean, boolean remount) {
        // When remount is true and nothing is playing, the update is dropped.
        if (remount && !MainPlayController.getInstance().isPlaying()) {
            return;
        }
        super.updateForBean(commonBean, remount);
    }

    /**
     * Opens the list view for whatever is playing now. It does nothing if nothing is playing or
     * the item conversion returns null.
     */
    @Override
    protected void openAlbum() {
        CommonBean playingBean = PlayListManager.getPlayingBean();
        if (playingBean == null) {
            return;
        }
        CommonBean toPlaylistItem = AppStartup.toPlaylistItem(playingBean);
        if (toPlaylistItem == null) {
            return;
        }
        toPlaylistItem.method = AppConstants.METHOD_AUDIO_LIST;
        ContainerActivity.startAudioBookList(getActivity(), toPlaylistItem, 0);
    }

    /**
     * Base click handling runs first; the timing view additionally opens the timer dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_timing) {
            getTimerDialog().show();
        }
    }

    /**
     * Only the radio type is handled here, through requestRadio; every other type goes to the base
     * implementation.
     */
    @Override
    protected void loadPage(PlayType oVar) {
        if (oVar == PlayType.TYPE_PLAY_RADIO) {
            requestRadio();
            return;
        }
        super.loadPage(oVar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_audio_play_radio_n;
    }
}
