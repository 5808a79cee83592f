/*
 * Lists the signed-in user's albums so one can be picked, with a header row that opens
 * UserAddAlbumFrg. Pages come from BabyApi.myAlbumList and collect in albums, which outlives the
 * view. loadData reuses that list instead of asking the network again. An album created on the add
 * screen is put at the front of albums. Tapping an album hands it to the listener and pops this
 * screen.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.ui.adapter.user.UserSongAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.PullAndLoadListView;

import lib.common.core.callback.Callback;

import org.json.JSONObject;

public class UserAlbumSelectFrg extends LoadableFrg implements
		AdapterView.OnItemClickListener {
	private long albumId;

	private UserSongAdapter adapter;
	/**
	 * Holds every loaded page plus any album created here. Because it belongs to the fragment, not
	 * the view, it survives the view being rebuilt.
	 */
	private FilterableList<CommonBean> albums = new FilterableList<CommonBean>();
	private PullAndLoadListView listView;
  private UserAddAlbumFrg.OnAlbumCreatedListener listener;

	/**
	 * Inflated against the list without attaching. The header row has its own click listener, so
	 * it opens the add screen instead of going through onItemClick.
	 */
	private void addCreateAlbumHeader() {
		View view = getInflater().inflate(R.layout.view_add_new_album,
				listView, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.replaceFragment(getHostActivity(),
						R.id.app_child_layout,
						UserAddAlbumFrg.newInstance(new UserAddAlbumFrg.OnAlbumCreatedListener() {
              @Override
              public void onAlbumCreated(CommonBean bean) {
                // 插入本地数据
                albums.add(0, bean);
                // The whole list is handed to the adapter again so the new album shows first.
                adapter.replaceItems(albums);
              }
            }));
			}
		});
		listView.addHeaderView(view);

	}

	/**
	 * albumId is the album chosen so far. The listener receives the album the user picks.
	 */
	public static UserAlbumSelectFrg newInstance(long albumId, UserAddAlbumFrg.OnAlbumCreatedListener l) {
    UserAlbumSelectFrg frg = new UserAlbumSelectFrg();
		frg.albumId = albumId;
    frg.listener = l;
		return frg;
	}

	@Override
	protected RequestParams buildRequest(boolean refresh) {
		RequestParams param;
		// The signed-in user's albums; albumId is the album chosen so far.
		long uid = UserManager.getInstance().getCurrentUser().getUid();
		// Needs a signed-in user, since the current user is dereferenced with no check. Refresh
		// starts at offset 0; load-more starts at loadCount.
		if (refresh) {
			param = BabyApi.myAlbumList(uid, 0, LoadableFrg.pageSize);
		} else {
			param = BabyApi.myAlbumList(uid, this.loadCount,
          LoadableFrg.pageSize);
		}
		return param;
	}

	/**
	 * When albums already holds items, as after coming back from the add screen, the new adapter
	 * is filled from it and no request is made.
	 */
	@Override
	protected void loadData() {
		if (albums != null && albums.size() > 0) {
			adapter.replaceItems(albums);
		} else {
			super.loadData();
		}
	}

	@Override
	protected View createContentView2(ViewGroup container) {
		View view = getInflater().inflate(R.layout.common_listview_fragment,
				container, false);
		listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
		// Pull-to-refresh is off; only loading more is used.
		listView.setRefreshable(false);
		isPaused = false;
		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadFirstPage();
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		addCreateAlbumHeader();
		adapter = new UserSongAdapter(getHostActivity());
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		return view;
	}

	/**
	 * Each parsed item gets its cache state from CacheKeyHelper before it is added.
	 */
	@Override
	protected int parseResponse(JSONObject response, boolean refresh) {
		if (response == null) {
			return getState();
		}
		FilterableList<CommonBean> list = null;
		if (response.has("list")) {
			PagedListParser<CommonBean> parser = new PagedListParser<CommonBean>();
			list = parser.parsePage(response, "list",
					CommonBeanParser.getInstance(), null,
					new Callback<CommonBean>() {

						@Override
						public CommonBean call(CommonBean data, Object param) {
							CacheKeyHelper.getInstance().applyState(data);
							CacheKeyHelper.getInstance()
									.applyState(data);
							return data;
						}
					});

		}
		// A page numbered below loadCount is dropped. Accepted pages go into both albums and the
		// adapter, and hasMore follows the page's own flag.
		if (list != null && list.getPage() >= loadCount) {
			albums.append(list);
			adapter.addAll(list);
			listView.setHasMore(list.isMore());
		}
		// Returns 2 whatever the reply held, even a null or stale page.
		return 2;
	}

	@Override
	public String getTitle() {
		return "选择专辑";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the list's header rows (the create row) too.
		CommonBean bean = (CommonBean) parent.getItemAtPosition(position);
		// The listener gets the picked album through onAlbumCreated.
		if (bean != null&&listener!=null) {
      listener.onAlbumCreated(bean);
		}
    // Pops even when no album was resolved, so any tap leaves the screen.
    FragmentNavigator.popFragment(getHostActivity());
	}
}
