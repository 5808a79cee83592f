/*
 * Shows the songs of one user's album, page by page, and lets the owner download or delete them.
 * buildRequest asks albumStoryList for the user and album at offset loadCount. parseResponse
 * collects accepted pages into songs and hands the whole list to UserSongAdapter2. The adapter's
 * action views call onClick with the song in their tag. Downloading passes through a VIP check and
 * reports progress through downloadHandler; deleting asks first, then removes the song from songs.
 * Tapping a row plays a copy of the loaded songs.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.BeanActionManager;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.ui.adapter.user.UserSongAdapter2;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.core.common.callback.ResultCallback;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONObject;

/**
 * 专辑详情界面，展示专辑内的歌曲
 */
public class UserAlbumSongFrg extends LoadableFrg implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	// 歌曲数据适配器
	private UserSongAdapter2 adapter;

	private long albumId;
	private String albumName;
	private long userId;

	// 歌曲列表
	private FilterableList<CommonBean> songs = new FilterableList<CommonBean>();
	private PullAndLoadListView listView;

	/**
	 * Built in createContentView2. It maps adapter positions to songs and redraws one row, and it
	 * is attached to each bean as it starts downloading.
	 */
	private DownloadStateHandler downloadHandler = null;

	/**
	 * False when no user is signed in; otherwise the signed-in uid must equal the album owner's.
	 */
	private boolean isOwner() {
		DuoUser duoUser = UserManager.getInstance().getCurrentUser();
		return duoUser!=null&&duoUser.getUid()==userId;
	}

	/**
	 * The passed bean is kept as the album context for downloads and playback.
	 */
	public static UserAlbumSongFrg newInstance(long userId, long albumId,
			String albumName, CommonBean bean) {
		UserAlbumSongFrg frg = new UserAlbumSongFrg();
		frg.albumId = albumId;
		frg.albumName = albumName;
		frg.userId = userId;
		frg.commonBean = bean;
		if(bean!=null){
		  // albumId is narrowed to int here, so only values in int range keep their value.
		  bean.resourceId = (int) albumId;
		}
		return frg;
	}

	@Override
	protected RequestParams buildRequest(boolean refresh) {
		RequestParams param;
		if (refresh) {
			param = BabyApi.albumStoryList(userId, albumId, 0, LoadableFrg.pageSize);
		} else {
			param = BabyApi.albumStoryList(userId, albumId, this.loadCount,
					LoadableFrg.pageSize);
		}
		return param;
	}

	@Override
	protected View createContentView2(ViewGroup container) {
		View view = getInflater().inflate(R.layout.common_listview_fragment,
				container, false);
		listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
		listView.setRefreshable(false);
		isPaused = false;
		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadFirstPage();
			}
		});
		// Whether the viewer owns the album is fixed when the adapter is built; it is not checked
		// again later.
		adapter = new UserSongAdapter2(getHostActivity(), isOwner());
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			adapter.setOnActionClickListener(this);
		}
		downloadHandler = new DownloadStateHandler(
				new DownloadStateHandler.ItemSource() {

					@Override
					public CommonBean getItem(int position) {
						return adapter.getItem(position);
					}

					@Override
					public void update(int position) {
						listView.updateItem(position);
					}
				});

		return view;
	}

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
		// A page numbered below loadCount is ignored and the current state returned. Refresh
		// replaces songs with a new list before appending, so old pages are dropped.
		if (list != null && list.getPage() >= loadCount) {
			if (refresh) {
				songs = new FilterableList<CommonBean>();
			}
			songs.append(list);
			// Returns 4 when nothing has loaded at all; the adapter is not touched in that case.
			if (songs.size() == 0) {
				return 4;
			}
			adapter.setData(songs);
			// hasMore is read from songs after the append, not from the single page.
			listView.setHasMore(songs.isMore());
			return 2;
		}
		return getState();
	}

	@Override
	public String getTitle() {

		return StringUtils.isEmpty(albumName) ? "专辑" : albumName;
	}

	/**
	 * The clicked view's tag must hold the song; views without one are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		final CommonBean bean = (CommonBean) v.getTag();
		if (bean == null) {
			return;
		}
		// Returns at once if the VIP check fails. Otherwise it sets the handler on the bean first,
		// so the download can report row updates, then starts the download with the album as
		// context and logs it.
		if (id == R.id.tv_act_download) {
			if (!AccessHelper.checkVipAccess(bean, getHostActivity(),
					"user_audio_download")) {
				return;
			}
			ToastUtil.showMessage(AppConfig
					.getStringById(R.string.toast_begin_download_song)
					+ bean.title);
			bean.mediaInfo = downloadHandler;
			CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean,
					commonBean);
			DownloadStats.logDownload(bean.resourceId, 0);
		} else if (id == R.id.tv_act_delete) {
			DialogBuilder.create(getHostActivity(), R.id.common_dialog)
					.show("提示",
							"确定要删除\"" + bean.title + "\"吗？",
							new DialogButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BeanActionManager.getInstance().reportAction(bean,
											new ResultCallback() {

												@Override
												public void onError(int errorCode) {
													ToastUtil.showMessage("删除失败"
															+ ",错误码：" + errorCode);
												}

												@Override
												public void success() {
													ToastUtil.showMessage("删除成功");
													songs.delete(new ItemFilter<CommonBean>() {
														@Override
														public boolean accept(
																CommonBean data) {
															// Every song whose resourceId matches is removed,
															// and the adapter then gets the updated list.
															return data.resourceId == bean.resourceId;
														}
													});
													adapter.setData(songs);
												}
											});
								}
							}), new DialogButton("取消", null));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {



		// Copies songs into a new list, so later refreshes or deletes do not change the list the
		// player holds.
		FilterableList<CommonBean> list = new FilterableList<CommonBean>();
		for (int i = 0; i < songs.size(); i++) {
			list.add(songs.get(i));
		}
		// Plays from the tapped position, with an empty CommonBean as context when none was given.
		PlayLauncher.getInstanceFor(getHostActivity())
				.playFromList(list, commonBean != null ? commonBean : new CommonBean(),
						position);

	}
}
