/*
 * Shows the current play list in a bottom sheet, lets the user play or download a row or switch
 * between two play modes, and pages in more rows from the server when the list is scrolled to its
 * end. Each showing registers playbackListener with MainPlayController and calls refresh(), which
 * copies PlayListManager's list into the adapter; dismissing unregisters the listener and empties
 * the rows. Paging runs through loadNextPage(), which chooses an album or list request from
 * PlayListManager.isAlbum(), and then handleResponse(), which appends the parsed rows and updates
 * hasMore through finishLoadMore(). The fields hasMore, pageIndex and loading carry the paging
 * state between these calls.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks.EmptyCallback;
import com.melnodex.child.story.api.RequestCallbacks.ErrorCallback;
import com.melnodex.child.story.api.RequestCallbacks.SimpleCallback;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventCenter.EventCallback;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.EventMessages.PlayStateEvent;
import com.melnodex.child.story.listener.PlayEventMessage;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;
import com.melnodex.child.story.ui.adapter.PlaylistAdapterRv;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.ui.widget.DuoImageView;

import java.util.ArrayList;
import java.util.HashMap;

import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PlaylistDialog extends BottomSheetDialog {

    private String tag = "PlaylistDialog";

    /**
     * True while more server pages remain; only finishLoadMore() writes it, and it gates
     * scroll-triggered loading and the more flag that playAt() passes on.
     */
    private boolean hasMore;
    /**
     * Next page number to request; refresh() derives it from the number of copied rows, and
     * loadNextPage() increments it each time a request goes out.
     */
    private int pageIndex = 0;
    /**
     * Keeps page requests from overlapping; every callback of the request clears it again.
     */
    private boolean loading = false;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PlaylistAdapterRv adapter;

    private DuoImageView playModeIcon;
    private TextView playModeName;

    /**
     * The item that was playing when refresh() ran; the listener checks it is still current, and
     * downloads pass it along with the row.
     */
    private CommonBean playingBean;

    private DownloadStateHandler callback;
    /**
     * Download-state handler whose item source maps positions to adapter rows; downloadSong()
     * attaches it to a bean so that progress updates redraw that row.
     */
    private DownloadStateHandler itemSource;

    /**
     * Recomputes each row's playing flag whenever the player switches bean, and redraws only the
     * rows whose flag flipped: if play moves from index 3 to 4, rows 3 and 4 are notified and the
     * rest are left alone.
     */
    private StatusListener playbackListener = new EmptyStatusListener() {
        @Override
        public void onBeanChanged(boolean playing, CommonBean bean) {
            // playingBean is set only in refresh(), and not at all when there is no play list; then,
            // and when the playing bean is no longer the one the dialog was opened for, rows are
            // left alone.
            if (adapter == null || adapter.getData() == null || playingBean == null
                    || (!PlayListManager.isCurBean(playingBean.resourceId))) {
                return;
            }

            for (int i = 0; i < adapter.getItemCount(); i++) {
                CommonBean itemBean = adapter.getItem(i);
                if (itemBean != null) {
                    // Holds the flag before it is rewritten; the XOR below is true only when the
                    // old and new values differ.
                    boolean forceUpdate = itemBean.playing;
                    // Rows are matched to the player by position in the list, not by resource id.
                    itemBean.playing = i == PlayListManager.getPlayIndex();
                    if (forceUpdate ^ itemBean.playing) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };
    /**
     * When true, the adapter, the mode label colour, the sheet background and the mode icons use
     * their alternate styling; the two-argument constructor leaves it false.
     */
    private boolean highlightPlaying;

    public PlaylistDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PlaylistDialog(Context context, int themeResId, boolean highlight) {
        super(context, themeResId);
        this.highlightPlaying = highlight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_playlist_rv);
        DialogUtils.setImmersiveMode(getWindow());

        recyclerView = (RecyclerView) findViewById(R.id.data_view);

        adapter = new PlaylistAdapterRv(null, highlightPlaying);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                // The adapter's load-more listener below is empty, so this check is what fetches
                // pages: once the last item is visible and hasMore is set, scrolling stops and the
                // next page is requested, and loadNextPage() drops repeat calls while one is in
                // flight.
                if (visibleItemCount > 0 && (layoutManager.findLastVisibleItemPosition() >= totalCount - 1)
                        && hasMore) {
                    PlaylistDialog.this.recyclerView.stopScroll();
                    loadNextPage();
                }
            }
        });
        // Load-more is enabled so the adapter can show the complete and end states that
        // finishLoadMore() sets; its listener does nothing itself.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommonBean bean = PlaylistDialog.this.adapter.getItem(position);

                // Any child click other than the download button plays the tapped row.
                switch (view.getId()) {
                    case R.id.download_btn:
                        downloadSong(bean);
                        break;
                    default:
                        playAt(position);
                        break;
                }
            }
        });

        this.itemSource = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public void update(int position) {
                adapter.notifyItemChanged(position);
                //播放列表刷新
                EventBus.getDefault().post(new PlayStateEvent(getItem(position)));
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal unregisters the listener, empties the rows and sets hasMore to false,
                // so a hidden dialog neither reacts to the player nor keeps paging.
                MainPlayController.getInstance().removeListener(playbackListener);

                PlaylistDialog.this.adapter.setNewData(new ArrayList<CommonBean>());
                finishLoadMore(false);
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each showing reconnects to the player and reloads the rows from PlayListManager,
                // since dismissal cleared them.
                MainPlayController.getInstance().addListener(playbackListener);

                refresh();
            }
        });

        playModeName = (TextView) findViewById(R.id.play_mode_name);
        if (highlightPlaying) {
            playModeName.setTextColor(getContext().getResources().getColor(R.color.playing_audio_color));
            findViewById(R.id.pop_content_layout).setBackground(getContext().getResources().getDrawable(R.drawable.bg_audio_playlist));
        }
        playModeIcon = (DuoImageView) findViewById(R.id.play_mode_icon);
        findViewById(R.id.play_mode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: loop the whole list, 1: repeat the current item
                int nextMode;
                // Any mode other than 0 switches back to 0, so the toggle only alternates between
                // 0 and 1.
                if (PlayListManager.mPlayMode == 0) {
                    nextMode = 1;
                } else {
                    nextMode = 0;
                }
                PlayListManager.mPlayMode = nextMode;
                updatePlayModeView();
                // Once the label shows the new mode, observers registered for OBSERVER_PLAY
                // receive onLoopChanged through EventCenter.
                EventCenter.getInstance().dispatch(EventType.OBSERVER_PLAY, new EventCallback<PlayEventMessage>() {
                    @Override
                    public void call() {
                        observer.onLoopChanged(false);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the rows from PlayListManager; when there is no play list the dialog stays empty
     * and playingBean keeps whatever value it had.
     */
    protected final void refresh() {
        clearData();
        if (!PlayListManager.hasPlayList()) {
            return;
        }

        ArrayList<CommonBean> list = new FilterableList<>();
        for (CommonBean bean : PlayListManager.getPlayList()) {
            // Rows hold copies made by CommonBean.copy, so the playing flags set on rows land on
            // the copies rather than on the manager's beans.
            list.add(CommonBean.copy(bean));
        }

        adapter.setNewData(list);
        finishLoadMore(PlayListManager.getPlayList().isMore());
        // pages hold 30 items each
        pageIndex = 1 + (list.size() - 1) / 30;
        playingBean = PlayListManager.getCurBean();
        updatePlayModeView();
    }

    /**
     * The launcher gets a new list built from the dialog's rows, including pages loaded here,
     * carrying the current hasMore value, plus the index of the tapped row.
     */
    private void playAt(int index) {
        FilterableList<CommonBean> list = new FilterableList<>();
        list.addAll(adapter.getData());
        list.setMore(hasMore);
        PlayLauncher.getInstance().playFromList(list, PlayListManager.getCurBean(), index);
    }

    private void clearData() {
        // Empties the adapter's list in place and redraws all rows.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    private void setCallback(DownloadStateHandler callback) {
        this.callback = callback;
    }

    /**
     * The argument means more pages remain: true marks the current load as complete with more to
     * come, false marks the end of the list, and hasMore mirrors it.
     */
    private void finishLoadMore(boolean done) {
        if (done) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
        hasMore = done;
    }

    /**
     * Requests the page at pageIndex for the current play-list id, 30 items per page, from the
     * collection endpoint for albums and from the list endpoint otherwise.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        // Set before the id check and cleared again when the id is not positive, so a later
        // showing can still page.
        loading = true;
        if (getPlaylistId() <= 0) {
            loading = false;
            finishLoadMore(false);
            return;
        }
        RequestParams params;
        if (isCollectionPlaylist()) {
            params = BabyApi.getCollectionItems(getPlaylistId(), pageIndex, 30);
        } else {
            params = BabyApi.listRequest(getPlaylistId(), pageIndex, 30);
        }

        // pageIndex advances as soon as the request is issued; the error callback only clears
        // loading and leaves the index and hasMore as they were.
        pageIndex++;
        // The result callback and the empty callback both feed handleResponse().
        RequestFactory.newJsonEntityRequest().execute(params, new SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObj) {
                loading = false;
                handleResponse(jsonObj);
            }
        }, true, new EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject object) {
                loading = false;
                handleResponse(object);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(ApiError error) {
                loading = false;
            }
        });
    }

    /**
     * Parses one page and appends it, giving the parser the response's "cdnhost" value (an empty
     * string when absent); album rows come from "data", with parent details from "info", and other
     * rows come from "list".
     */
    private void handleResponse(JSONObject jsonObj) {
        FilterableList<CommonBean> list = null;
        String baseUrl = JsonUtil.getString(jsonObj, "cdnhost", "");
        if (isCollectionPlaylist()) {
            list = new PagedListParser<CommonBean>().parsePage(jsonObj, "data",
                    CommonBeanParser.forBaseUrl(baseUrl), null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean entry, Object context) {
                            // Each parsed entry gets its stored state and cache state applied from
                            // CacheKeyHelper before it joins the page.
                            CacheKeyHelper.getInstance().applyState(entry);
                            CacheKeyHelper.getInstance().applyCacheState(entry);
                            return entry;
                        }
                    });
            ArrayList<CommonBean> infoList = new PagedListParser<CommonBean>().parsePage(jsonObj, "info",
                    CommonBeanParser.forBaseUrl(baseUrl), null, null);
            if (infoList != null && infoList.size() > 0 && list.size() > 0) {
                // Parents are indexed by resourceId, so a later duplicate id replaces an earlier
                // one; each row whose parentId matches takes that parent's title and image.
                HashMap<Integer, CommonBean> hashMap = new HashMap<>();
                for (CommonBean currBean : infoList) {
                    hashMap.put(currBean.resourceId, currBean);
                }
                for (CommonBean item : list) {
                    CommonBean info = hashMap.get(item.parentId);
                    if (info != null) {
                        item.parentName = info.title;
                        item.parentImageUrl = info.image;
                    }
                }
            }
            // For albums only a "hasmore" value of 1 counts as more; for list responses the more
            // flag is whatever the parser set.
            list.setMore(JsonUtil.getInt(jsonObj, "hasmore", 0) == 1);
        } else {
            list = new JsonArrayParser<CommonBean>().parsePage(jsonObj, "list",
                    CommonBeanParser.forBaseUrl(baseUrl), null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean entry, Object context) {
                            CacheKeyHelper.getInstance().applyState(entry);
                            CacheKeyHelper.getInstance().applyCacheState(entry);
                            return entry;
                        }
                    });
        }

        // An empty or unparsed page ends paging; otherwise the rows are appended and paging
        // continues only if the page reports more.
        if (list == null || list.size() == 0) {
            finishLoadMore(false);
        } else {
            adapter.addData(list);
            finishLoadMore(list.isMore());
        }
    }

    private void downloadSong(CommonBean bean) {

        // Access is checked first; the download then starts only if ResourceFlags finds neither
        // the row nor playingBean paid, otherwise a ban toast is shown.
        if (!AccessHelper.checkVipAccess(bean, getContext(), "download")) {
            return;
        }

        if (!ResourceFlags.isEitherPaid(bean, playingBean)) {
            ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_song) + bean.title);
            bean.mediaInfo = itemSource;
            CacheKeyHelper.getInstance().startDownload(getContext(), bean, playingBean);
            // After the download starts, a download log entry records the row's id together with
            // playingBean's id, frame path and root id.
            DownloadStats.sendDloadLog(bean.resourceId, playingBean.resourceId, playingBean.framePath, playingBean.rootId, 1);
        } else {
            ToastUtil.show(getContext().getResources().getString(R.string.ban_down_audio));
        }
    }

    private int getPlaylistId() {
        // Id of the current play-list bean; loadNextPage() sends no request when it is zero or
        // negative.
        return PlayListManager.getCurBeanId();
    }

    private void updatePlayModeView() {
        // Mode 0 shows the loop label and icon, any other mode shows repeat-one; the icon names
        // switch to their detail variants when highlightPlaying is set.
        if (PlayListManager.mPlayMode == 0) {
            playModeName.setText("循环播放");
            playModeIcon.setStatusImage(highlightPlaying ?
                    "playlist_mode_circle_detail" : "playlist_mode_circle");
        } else {
            playModeName.setText("单曲循环");
            playModeIcon.setStatusImage(highlightPlaying ?
                    "playlist_mode_single_detail" : "playlist_mode_single");
        }
    }

    private boolean isCollectionPlaylist() {
        return PlayListManager.isAlbum();
    }

}
