/*
 * Shows the results of a keyword search as a grid of users, placed as a list header, above a paged
 * list of feeds. search() resets the grid, then sends a feed search and a user search at the same
 * time. Both callbacks call onRequestFinished, which counts the replies and changes the state only
 * once two have arrived. Feed paging follows nextPageUrl through loadMoreFeeds and setNextPageUrl.
 * User paging keeps its own nextUserPageUrl and is driven by the add_more button through
 * loadMoreUsers. initHeaderView must run before search, because search uses searchUserView,
 * addMoreView and listView, which are built there.
 */
package com.melnodex.child.story.community.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.community.adapters.UserListAdapter;
import com.melnodex.child.story.community.utils.UserRouter;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.UsersResponse;

import java.util.List;

/**
 * 展示搜索结果
 */
public class SearchResultFrg extends BaseFeedsFrg implements AdapterView.OnItemClickListener {

	UserListAdapter userAdapter;
	TextView addMoreView;

	/**
	 * Next page of user results, kept apart from the feed list's nextPageUrl; an empty value means
	 * the add_more button has nothing left to fetch.
	 */
	String nextUserPageUrl;
	private String keyword;
	/**
	 * Number of replies received since the latest search call; search resets it to 0 and
	 * onRequestFinished compares it with 2.
	 */
	private int finishedRequests = 0;

	View searchUserView;

	@Override
	protected void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.add_more:
			loadMoreUsers();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		setState(2);

		// The list stays hidden and cannot be refreshed until search makes it visible.
		listView.setRefreshable(false);
		listView.setVisibility(View.GONE);
		searchUserView = getInflater().inflate(
				R.layout.community_search_result_user_view, listView, false);
		addMoreView = ViewUtils.bindTextView(searchUserView,
				R.id.add_more, "加载更多", this);
		UnScrollGridView gridView = (UnScrollGridView) searchUserView
				.findViewById(R.id.search_result_user_gv);
		userAdapter = new UserListAdapter();
		gridView.setAdapter(userAdapter);
		gridView.setOnItemClickListener(this);

		listView.addHeaderView(searchUserView);
	}

	@Override
	public void reloadData() {
		super.reloadData();
		feedAdapter.setMode(0);
	}

	/**
	 * Feeds come only from search and loadMoreFeeds, so the base class's load hook does nothing
	 * here.
	 */
	@Override
	protected void loadFeeds() {

	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	/**
	 * The last item's nextPageUrl becomes the paging cursor; a null or empty list turns paging off
	 * and leaves the cursor as it was.
	 */
	protected void onFeedsLoaded(List<FeedItem> feeds) {
		if (feeds == null || feeds.size() == 0) {
			listView.setHasMore(false);
		} else {
			FeedItem last = feeds.get(feeds.size() - 1);
			setNextPageUrl(last.nextPageUrl);
		}
	}

	protected void setNextPageUrl(String url) {
		nextPageUrl = url;
		// Example: a null or empty url sets hasMore to false, so the list stops asking for more.
		listView.setHasMore(!StringUtils.isEmpty(nextPageUrl));
	}

	@Override
	protected boolean isAutoLoad() {
		return false;
	}

	/**
	 * The button works in three steps. While the grid is collapsed, a press only expands the users
	 * already loaded. Once it is expanded, an empty nextUserPageUrl hides the button. Otherwise
	 * the next page is fetched. For instance, after a search whose user reply carried a next URL,
	 * the first press expands locally and the second press makes a network call.
	 */
	private void loadMoreUsers() {
		if (userAdapter.isCollapsed()) {
			userAdapter.setExpanded(true);
			addMoreView
					.setVisibility(StringUtils.isEmpty(nextUserPageUrl) ? View.GONE
							: View.VISIBLE);
		} else if (StringUtils.isEmpty(nextUserPageUrl)) {
			addMoreView.setVisibility(View.GONE);
		} else {
			commApi.fetchNextPage(nextUserPageUrl, UsersResponse.class,
					new Listeners.FetchListener<UsersResponse>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(UsersResponse response) {
							// A failed or empty reply is dropped without changing the cursor, so
							// the next press asks for the same URL again.
							if (response == null
									|| response.errCode != 0
									|| response.result == null) {
								return;
							}
							// The 2 is the same value search passes as maxShownNum.
							userAdapter.addUsers(response.result, 2);
							nextUserPageUrl = response.nextPageUrl;
							if (StringUtils.isEmpty(nextUserPageUrl)) {
								addMoreView.setVisibility(View.GONE);
							}
							userAdapter.setExpanded(true);
						}
					});
		}
	}

	@Override
	protected void loadMoreFeeds() {
		if (StringUtils.isEmpty(nextPageUrl)) {
			listView.setHasMore(false);
		} else {
			commApi.fetchNextPage(nextPageUrl, FeedsResponse.class,
					new Listeners.FetchListener<FeedsResponse>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(FeedsResponse response) {
							if (response == null
									|| response.errCode != 0
									|| response.result == null) {
								return;
							}
							onLoadMoreFeedsFinished(response.result,
									response.nextPageUrl);
						}
					});
		}
	}

	@Override
	protected void initData() {
		// A fresh fragment has no keyword, so nothing loads until search is called.
		if (!StringUtils.isEmpty(keyword)) {
			search(keyword);
		}
	}

	public void search(String keyword) {
		finishedRequests = 0;
		this.keyword = keyword;
		// A new search shows the user grid collapsed again, without the earlier search's users.
		userAdapter = new UserListAdapter();
		((UnScrollGridView) searchUserView
				.findViewById(R.id.search_result_user_gv)).setAdapter(userAdapter);
		userAdapter.setExpanded(false);
		// Each search shows the add_more button again; loadMoreUsers hides it once the user cursor
		// runs out.
		addMoreView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		setState(1);
		commApi.searchFeeds(keyword,
				new Listeners.FetchListener<FeedsResponse>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(FeedsResponse response) {
						// The counter is raised before the response is checked, so a failed reply
						// still counts toward the two replies that end the loading state.
						onRequestFinished();
						if (response == null
								|| response.errCode != 0
								|| response.result == null) {
							return;
						}

						// Clearing first makes the new results replace those of any earlier search
						// instead of being appended to them.
						resetDataSource();
						onLoadFeedsFinished(response.result,
								response.nextPageUrl, false);
					}
				});
		commApi.fetchUsers(keyword,
				new Listeners.FetchListener<UsersResponse>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(UsersResponse response) {
						onRequestFinished();
						if (response == null
								|| response.errCode != 0
								|| response.result == null) {
							return;
						}
						int maxShownNum = 2;
						userAdapter.addUsers(response.result, maxShownNum);
						// Stored for loadMoreUsers; an empty value makes its next press hide the
						// button.
						nextUserPageUrl = response.nextPageUrl;
					}
				});
	}

	// 帖子和用户两个请求都返回后才结束加载状态
	final void onRequestFinished() {
		// Example: the feed reply raises the count from 0 to 1 and the user reply raises it from 1
		// to 2, and only then is state 4 set; the >= test also covers any extra replies.
		finishedRequests++;
		if (finishedRequests >= 2) {
			setState(4);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position comes from the user grid, not the feed list, so it indexes userAdapter
		// directly.
		CommUser user = userAdapter.getItem(position);
		if (user != null) {
			UserRouter.openUserInfo(user);
		}
	}
}
