/*
 * Dialog that lists the current player's episodes and loads further pages when the user scrolls to
 * the end. On each show, fillPlayList copies the player's playlist into the adapter and works out
 * the next page number. When scrolling stops with the last row fully visible, loadPage runs, and
 * onDataLoaded appends each page both to the adapter and to the player's playlist. page, hasMore
 * and loading are the paging state these methods share, and dismiss clears the rows and resets
 * page to 0. Row clicks go to the listener given to showWithListener.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.tag.TagBinder;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.ui.widgets.MoreRecyclerView;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoAlbumDialog extends Dialog implements View.OnClickListener {

    private TextView countView;
    private AlbumAdapter albumAdapter;
    /**
     * Zero-based index of the next page to request. fillPlayList sets it, each completed load adds
     * one, and dismiss resets it to 0.
     */
    private int page = 0;
    /**
     * Used both as the request size and to turn the playlist length into a page number.
     */
    private int pageSize = LoadableFrg.getPageSize();
    private LinearLayoutManager layoutManager;
    private MoreRecyclerView recyclerView;
    private boolean hasMore = true;
    /**
     * True while a request is in flight, which keeps the scroll listener from starting a second
     * one. Both onDataLoaded and the error callback clear it.
     */
    private boolean loading = false;
    private OnAlbumItemClickListener itemClickListener;

    public VideoAlbumDialog(@NonNull Activity context) {
        super(context, R.style.PlaylistDialog);
    }


    /**
     * Requests page number page of the current album, pageSize items per page. The success
     * callback and the empty callback both go to onDataLoaded, so an empty response also clears
     * loading and ends paging.
     */
    private void loadPage() {
        int albumId = PlayerLocator.getPlayer().getBeanId();
        // With no positive album id nothing is requested and loading stays false, so a later idle
        // scroll at the end tries again.
        if (albumId <= 0) {
            return;
        }
        loading = true;
        RequestParams params = BabyApi.listRequest(albumId, page, pageSize);
        RequestFactory.newJsonEntityRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject tag) {
                onDataLoaded(tag);
            }
        }, true, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                onDataLoaded(data);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {
                // On failure only loading is cleared. page and hasMore are unchanged, so the next
                // idle scroll at the end asks for the same page again.
                loading = false;
                // failures are ignored
            }
        });
    }

    /**
     * Parses one page, tags every item with sourceType 4 and advances page by one. An empty page
     * stops paging without touching the adapter or the playlist.
     */
    private void onDataLoaded(JSONObject data) {
        loading = false;
        // The cdnhost value, or an empty string when it is absent, is the base URL the parser uses
        // for each bean.
        String cdnhost = JsonUtil.getString(data, "cdnhost", "");
        FilterableList<CommonBean> dataList = new JsonArrayParser<CommonBean>()
                .parsePage(data, "list", CommonBeanParser.forBaseUrl(cdnhost), null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean bean, Object tag) {
                        bean.sourceType = 4;
                        return bean;
                    }
                });
        // An empty or null result on any page stops paging before addData and isMore are reached.
        if (dataList == null || dataList.size() == 0) {
            hasMore = false;
        } else {
            albumAdapter.addData(dataList);
            // Appending to the player as well keeps its playlist the same length as the adapter's
            // list. That length is what fillPlayList turns into the next page number on the next
            // show.
            PlayerLocator.getPlayer().appendList(dataList);
            hasMore = dataList.isMore();
        }
        page++;

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int visibleItemCount = layoutManager.getChildCount();
                    // Holds the index of the last item (count minus one). Loading starts once the
                    // last completely visible position reaches it, for example position 19 when
                    // there are 20 items. visibleItemCount > 0 stops an empty list from
                    // triggering.
                    int totalItemCount = layoutManager.getItemCount() - 1;
                    if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                            && layoutManager.findLastCompletelyVisibleItemPosition() >= totalItemCount
                            && hasMore && !loading) {
                        loadPage();
                    }
                }
            }
        });

        albumAdapter = new AlbumAdapter();
        albumAdapter.bindToRecyclerView(recyclerView);
        // convert registers v_container as the clickable child. Rebinding all rows refreshes the
        // playing highlight, which is read from the player at bind time. With no listener set,
        // only the rebind happens.
        albumAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                albumAdapter.notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((CommonBean) adapter.getItem(position), position);
                }
            }
        });
    }

    /**
     * The episode count is shown only when the player has a current bean. Each playlist item goes
     * into the adapter through CommonBean.copy rather than as the player's own list.
     */
    private void fillPlayList() {
        CommonBean playBean = PlayerLocator.getPlayer().getBean();
        if (playBean != null) {
            countView.setText(String.format(App.getContext().getResources().getString(R.string.play_p_nums), playBean.childCount));
        }
        List<CommonBean> data = PlayerLocator.getPlayer().getPlaylist();
        FilterableList<CommonBean> copyList = new FilterableList<>();
        if (data != null && data.size() > 0) {
            for (CommonBean item : data) {
                copyList.add(CommonBean.copy(item));
            }
            albumAdapter.setNewData(copyList);
            // A non-empty playlist always reopens paging. The next page is the number of pages
            // already covered, rounded up: with pageSize 20, 20 items give 19/20+1 = 1, and 21
            // items give 20/20+1 = 2.
            hasMore = true;
            // continue paging after the pages already in the playlist
            page = (copyList.size() - 1) / pageSize + 1;
        } else {
            // With an empty playlist, hasMore stays false, so scrolling never starts a load.
            hasMore = false;
        }
    }

    /**
     * The listener is stored before show, so it is in place by the time onShow fills the list.
     */
    public void showWithListener(OnAlbumItemClickListener listener) {
        itemClickListener = listener;
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_album);
        countView = findViewById(R.id.tv_nums);
        findViewById(R.id.iv_close).setOnClickListener(this);
        initRecyclerView();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the rows and resetting page here means the next show starts again from
                // the player's playlist. hasMore is recomputed by fillPlayList at that point.
                albumAdapter.replaceData(new ArrayList<CommonBean>());
                albumAdapter.setEnableLoadMore(false);
                page = 0;
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                fillPlayList();
            }
        });
    }

    private class AlbumAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

        public AlbumAdapter() {
            super(R.layout.item_dialog_video);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommonBean item) {
            helper.addOnClickListener(R.id.v_container);
            // The row number is the layout position plus one, so the first row reads "1 " followed
            // by the title.
            helper.setText(R.id.tv_title, helper.getLayoutPosition() + 1 + " " + item.title)
                    .setText(R.id.tv_count, FormatUtils.formatCount(item.playCount));
            TextView countView = helper.getView(R.id.tv_count);
            countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
            ImageDisplayManager.getInstance().displayDefault((ImageView) helper.getView(R.id.iv_cover), item.coverUrl);
            // A row counts as playing when its resourceId equals the player's current id. That
            // decides the title colour, whether the playing group is shown, and whether its
            // animation runs.
            boolean isPlaying = PlayerLocator.getPlayer().getCurrentId() == item.resourceId;
            helper.setTextColor(R.id.tv_title, App.getContext().getResources().getColor(isPlaying ? R.color.theme_color : R.color.default_black));
            helper.setGone(R.id.group_playing, isPlaying);
            ImageView pView = helper.getView(R.id.iv_playing);
            // Rows are recycled, so the animation is stopped explicitly on rows that are not
            // playing. Otherwise a reused view could keep animating.
            AnimationDrawable animationDrawable = (AnimationDrawable) pView.getDrawable();
            if (isPlaying) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
            TagView tagView = helper.getView(R.id.v_tag);
            TagBinder.applyTags(tagView, item.tags, item);
        }
    }

    public interface OnAlbumItemClickListener {
        void onItemClick(CommonBean bean, int position);
    }
}
