/*
 * Shows one user's videos in a three-column staggered grid, page by page, and plays them when
 * tapped. buildRequest asks BabyApi.worksList for the page at offset loadCount. parseResponse
 * reads the "list" page and passes fresh pages to appendData, which fills the UserVideoAdapter and
 * drops the "more" footer on the last page. resetData empties the adapter, sets loadCount back to
 * 0 and re-attaches that footer, so the next load starts from the top. Tapping an item plays the
 * whole loaded list from that item, looping.
 */
package com.melnodex.child.story.ui.frg.user;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.child.story.util.AppConstants;

import org.json.JSONObject;

/**
 * Videos of a user, shown in a staggered grid.
 */
public class SimpleUserVideos extends SimpleBaseUserFrg {

  /**
   * Footer row inflated once in createAdapter; resetData re-attaches it after appendData has
   * removed it at the end of the list.
   */
  private View footerView;

  /**
   * The CommonBean built here tags every playlist started from this grid ("user_home", rootId and
   * the user-video method), and the item click listener reuses it.
   */
  public static SimpleUserVideos newInstance(int rootId) {
    SimpleUserVideos videos = new SimpleUserVideos();
    videos.commonBean = new CommonBean();
    videos.commonBean.framePath = "user_home";
    videos.commonBean.rootId = rootId;
    videos.commonBean.method = AppConstants.METHOD_USER_VIDEO_LIST;
    // Switched off so this embedded list shows no status view of its own.
    videos.showStatus = false;
    return videos;
  }

  /**
   * Inflated with no parent, so it gets no layout params from the container. INVISIBLE hides the
   * action button but keeps its space in the layout.
   */
  @Override
  protected View createEmptyView(ViewGroup container) {
    final View emptyView = getInflater().inflate(R.layout.my_list_empty_view_n, null);
    emptyView.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
    TextView tv = (TextView) emptyView.findViewById(R.id.empty_indicate_tv);
    tv.setText("没有视频作品~");
    ImageView iv = (ImageView) emptyView.findViewById(R.id.empty_iv);
    iv.setImageResource(R.drawable.ic_empty_video);
    return emptyView;
  }

  @Override
  protected RequestParams buildRequest(boolean refresh) {
    // With no user id there is nothing to ask for, and a null request is returned instead.
    if (userId == 0) {
      return null;
    }
    RequestParams params;
    // Refresh always asks from offset 0; a load-more asks from loadCount, the count of items
    // already loaded, with the shared page size.
    if (refresh) {
      params = BabyApi.worksList(userId, 0, LoadableFrg.pageSize);
    } else {
      params = BabyApi.worksList(userId, loadCount, LoadableFrg.pageSize);
    }
    return params;
  }

  @Override
  protected int parseResponse(JSONObject response, boolean refresh) {
    if (response == null) {
      return getState();
    }
    FilterableList<CommonBean> list = null;
    if (response.has("list")) {
      PagedListParser<CommonBean> parser = new PagedListParser<>();
      list = parser.parsePage(response, "list", CommonBeanParser.getInstance(), null, null);
    }
    // The check against loadCount drops a page whose number is below what is already loaded. For
    // example, with loadCount at 2 a page reporting 1 is ignored and the current state is kept; it
    // is also ignored before the adapter exists.
    if (list != null && list.size() != 0) {
      if (list.getPage() < loadCount || listAdapter == null) {
        return getState();
      }
      return appendData(list);
    } else if (listAdapter != null && !listAdapter.isEmpty()) {
      return getState();
    } else {
      return 4;
    }
  }

  @Override
  public void resetData() {
    if (listAdapter != null) {
      listAdapter.clear();
    }
    loadCount = 0;
    // appendData removes the footer on the last page, so it is put back here for the next round of
    // loading.
    if (listAdapter != null && !listAdapter.hasFooter()) {
      listAdapter.setFooterView(footerView);
    }
    hasMore = true;
    if (recycleView != null) {
      recycleView.scrollTo(0, 0);
    }
  }

  /**
   * Returns the existing adapter if there is one, so the footer and click listener are set only
   * once.
   */
  @Override
  protected BaseRecyclerAdapter createAdapter(DuoRecycleView recycleView) {
    if (listAdapter != null) {
      return listAdapter;
    }
    listAdapter = new UserVideoAdapter(getHostActivity(), getSpanCount());
    // Inflated against the grid without attaching, so it gets the grid's layout params.
    footerView = getInflater().inflate(R.layout.list_more_data, recycleView, false);
    listAdapter.setFooterView(footerView);
    listAdapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        // Uses the bean from newInstance when present; a plain builder bean with resource 0 and
        // method 103 covers a fragment made another way.
        final CommonBean bean;
        if (commonBean != null) {
          bean = commonBean;
        } else {
          bean = new CommonBean.Builder().setResourceId(0).setMethod(103).build();
        }
        // The playlist holds the adapter's full data with the tapped position as its start, so the
        // player can move through every loaded video.
        Playlist playlist = new Playlist(bean, listAdapter.getData(), position);
        playlist.setLooping(true);
        PlayerLocator.getPlayer().startPlayer(getHostActivity(), playlist);
      }
    });

    return listAdapter;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    // With GAP_HANDLING_NONE the manager never shifts items between spans to close gaps, so items
    // keep their columns while scrolling.
    manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    manager.setItemPrefetchEnabled(true);
    return manager;
  }

  /**
   * Returns 4 when the adapter is still empty after appending, else 2. When the page says there is
   * no more, the footer is removed and hasMore is cleared.
   */
  protected int appendData(FilterableList<CommonBean> list) {
    if (list == null) {
      return getState();
    }
    listAdapter.appendAll(list);
    if (!list.isMore()) {
      listAdapter.removeFooter();
      hasMore = false;
    }
    return listAdapter.isEmpty() ? 4 : 2;
  }

  /**
   * The single source for the column count; both the adapter and the layout manager read it, so
   * they stay in step.
   */
  private int getSpanCount() {
    return 3;
  }
}
