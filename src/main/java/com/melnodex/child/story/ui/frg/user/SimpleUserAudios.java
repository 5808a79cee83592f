/*
 * Lists a user's albums and songs as two sections of one UserListAdapter2. buildRequest asks
 * homeList for the user id at an offset. parseResponse parses the albumlist and list arrays, tags
 * each song, and appends both pages to the accumulated albumList and songList fields.
 * bindLoadedData then hands those lists to the adapter. Row actions go to SongActionListener,
 * whose delete path edits the same lists and calls bindLoadedData again.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter2;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimpleUserAudios extends SimpleBaseUserFrg {
    /**
     * commonBean carries the frame path and the list type as rootId, and later serves as the
     * parent bean for downloads, playback and album pages.
     */
    public static SimpleUserAudios newInstance(String userName, int listType, boolean isOwner) {
        SimpleUserAudios retFrg = new SimpleUserAudios();
        retFrg.userName = userName;
        retFrg.commonBean = new CommonBean();
        retFrg.commonBean.framePath = "user_home";
        retFrg.commonBean.rootId = listType;
        retFrg.showStatus = false;
        retFrg.isOwner = isOwner;
        return retFrg;
    }

    private String userName = "";
    /**
     * These lists grow with each page and are emptied by resetData; the action and delete classes
     * in this package read and edit them directly.
     */
    FilterableList<CommonBean> songList = new FilterableList<>();
    FilterableList<CommonBean> albumList = new FilterableList<>();

    private boolean isOwner = false;

    /**
     * Created in createAdapter. It maps adapter positions to beans and notifies changed rows, and
     * onDownload attaches it to beans being downloaded.
     */
    DownloadStateHandler listController = null;

    /**
     * Kept so resetData can reattach the footer that bindLoadedData drops on the last page.
     */
    private View footerView = null;

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = getInflater().inflate(R.layout.my_list_empty_view_n, null);
        emptyView.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
        ((TextView) emptyView.findViewById(R.id.empty_indicate_tv)).setText("没有音频作品~");
        ImageView icon = (ImageView) emptyView.findViewById(R.id.empty_iv);
        icon.setImageResource(R.drawable.ic_empty_audio);
        return emptyView;
    }

    /**
     * No request is built without a user id. A clearing load uses offset 0; any other load uses
     * loadCount.
     */
    @Override
    protected RequestParams buildRequest(boolean clear) {
        if (userId == 0) {
            return null;
        }
        if (clear) {
            return BabyApi.homeList(userId, 0, pageSize);
        }

        return BabyApi.homeList(userId, loadCount, pageSize);
    }

    @Override
    protected int parseResponse(JSONObject response, boolean clear) {
        // A null reply leaves the current state unchanged.
        if (response == null) {
            return getState();
        }

        boolean isHasMore;
        // These locals shadow the fields, hold only this page, and stay null when the key is
        // absent.
        FilterableList<CommonBean> albumList = null;
        if (response.has("albumlist")) {
            PagedListParser<CommonBean> parser = new PagedListParser<>();
            albumList = parser.parsePage(response, "albumlist", CommonBeanParser.getInstance(), null, null);
        }
        FilterableList<CommonBean> songList = null;
        if (response.has("list")) {
            PagedListParser<CommonBean> parser2 = new PagedListParser<>();
            // Each parsed song gets its cache and download state applied, with the user name as
            // subtitle and the user id in createTime.
            songList = parser2.parsePage(response, "list", CommonBeanParser.getInstance(), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean o, Object other) {
                    CacheKeyHelper.getInstance().applyState(o);
                    CacheKeyHelper.getInstance().applyCacheState(o);

                    o.subtitle = userName;
                    o.createTime = userId;
                    return o;
                }
            });
        }

        // Only a hasmore of 1 means more pages; a missing key counts as 0.
        isHasMore = JsonUtil.getInt(response, "hasmore", 0) == 1 ? true : false;

        // An empty page keeps the current state when earlier pages filled the adapter. Otherwise
        // it clears hasMore and returns 4.
        if ((albumList == null || albumList.size() == 0) && (songList == null || songList.size() == 0)) {
            if (listAdapter != null && !listAdapter.isEmpty()) {
                return getState();
            } else {
                hasMore = false;
                return 4;
            }
        } else {
            this.albumList.append(albumList);
            this.songList.append(songList);

            return bindLoadedData(isHasMore);
        }
    }

    /**
     * Rebuilds the sections from the full lists, albums first, so it also refreshes after a
     * delete. Without more pages it drops the footer and clears hasMore. It returns 4 for an empty
     * adapter, else 2.
     */
    protected int bindLoadedData(boolean isHasMore) {
        List<FilterableList<CommonBean>> infoLists = new ArrayList<>();
        infoLists.add(albumList);
        infoLists.add(songList);
        UserListAdapter2 adapter = (UserListAdapter2) listAdapter;
        adapter.setSections(infoLists);

        if (!isHasMore) {
            listAdapter.removeFooter();
            hasMore = false;
        }

        if (listAdapter.isEmpty()) {
            return 4;
        }

        return 2;
    }

    /**
     * Restores the first-page state: both lists and the adapter emptied, loadCount 0, the footer
     * back, paging reopened and the list scrolled to the top. The null checks let it run before
     * the view exists.
     */
    @Override
    public void resetData() {
        albumList.reset();
        songList.reset();

        if (listAdapter != null) {
            listAdapter.clear();
        }
        loadCount = 0;
        if (listAdapter != null) {
            if (!listAdapter.hasFooter()) {
                listAdapter.setFooterView(footerView);
            }
        }
        hasMore = true;
        if (recycleView != null) {
            recycleView.scrollTo(0, 0);
        }
    }

    /**
     * An existing adapter is returned as is, so a rebuilt view keeps its data.
     */
    @Override
    protected BaseRecyclerAdapter createAdapter(DuoRecycleView recycleView) {
        if (listAdapter != null) {
            return listAdapter;
        }
        listAdapter = new UserListAdapter2(getHostActivity(), isOwner);

        footerView = getInflater().inflate(R.layout.view_user_song_footer, recycleView, false);
        listAdapter.setFooterView(footerView);
        UserListAdapter2 adapter = (UserListAdapter2) listAdapter;
        adapter.setActionListener(new SongActionListener(this));

        listController = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) listAdapter.getItem(position);
            }

            @Override
            public void update(int position) {
                listAdapter.notifyItemChanged(position);
            }
        });

        return listAdapter;
    }

    CommonBean parentBean() {
        return commonBean;
    }
}
