/*
 * A home list for video categories. parseResponse reads the list, nav, ad, navrec and rec sections
 * of a response. It hands list, nav and ad to fillLists, inserts navrec items into navRecList and
 * replaces recentList with the rec items. Tapping a list item plays a copy of the loaded items
 * from that position. Other clicks on tagged views start recording, share, or go through
 * ItemClickHandler. For the category with resourceId 29, when VIDEO_RECENT_OPEN is on, a
 * three-column recent grid is added as a header and refreshed on each load and each player state
 * event.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanList;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.parser.DataLoader;
import com.melnodex.child.story.data.parser.DataLoaderBase;
import com.melnodex.child.story.data.parser.HeaderParser;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.RecentAdapter;
import com.melnodex.child.story.ui.adapter.VideoAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.child.story.ui.helper.AdClickHandler;
import com.melnodex.child.story.ui.helper.ItemClickHandler;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.common.thread.ThreadRunner;
import lib.common.core.utils.JsonUtil;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {

	private static final String TAG = "VideoHomeFrg";
	/**
	 * Created on first use by createDataLoader and shared by every parse after that.
	 */
	private DataLoaderBase<CommonBean> dataLoader = null;
	HashMap<Integer, Playlist> playlistMap = new HashMap<>();

	CommonBeanList<CommonBean> recentList = new CommonBeanList<>();
	private AdClickHandler adClickHandler = null;
	UnScrollGridView recentGrid = null;
	RecentAdapter recentGridAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 13 dp converted to pixels is used as the item gap.
		itemSpacing = DensityUtil.dip2px(13);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// refreshRecent returns at once unless the recent grid applies, so this does nothing for
		// other categories.
		refreshRecent();
	}

	@Override
	protected CommHeaderAdapter createHeaderAdapter() {
		VideoHeaderAdapter ha = new VideoHeaderAdapter(commonBean);
		ha.setMaxVisibleCount(columnCount * 2);
		return ha;
	}

	@Override
	protected int parseResponse(JSONObject json, boolean firstPage) {
		if (json == null) {
			return emptyState();
		}

		String cdnhost = JsonUtil.getString(json, "cdnhost", "");

		CommonBeanList<CommonBean> feedList = null;
		// Item URLs are based on the response's cdnhost, which is an empty string when the field
		// is absent.
		if (json.has("list")) {// 结果列表
			feedList = createDataLoader().parse(json, "list", CommonBeanParser.forBaseUrl(cdnhost), null,
					new VideoListCallback(this));
		}

		// 背景图片
		if (json.has("cpic") && commonBean != null) {
			// Stores the background picture on the shared commonBean as cdnhost joined with the
			// cpic value.
			commonBean.categoryPicUrl = VideoUtils.joinUrl(cdnhost, JsonUtil.getString(json, "cpic", ""));
		}

		if (null == feedList || feedList.size() == 0) {
			return 4;
		} else {
			// A page lower than pageNum, for example page 1 while pageNum is 2, is dropped as
			// empty, and the nav, ad and rec sections are then not read.
			if (feedList.getPage() < pageNum || adapter == null) {
				return emptyState();
			}
			CommonBeanList<CommonBean> navList = null;
			if (json.has("nav")) {// 结果列表
				navList = createDataLoader().parse(json, "nav", CommonBeanParser.forBaseUrl(cdnhost), null,
						new VideoNavCallback(this));
			}
			CommonBeanList adObj = null;
			if (json.has("ad")) {
				adObj = HeaderParser.parse(json, "ad", CommonBeanParser.forBaseUrl(cdnhost), null);
			}
			// The method returns this fillLists result. The navrec and rec sections are read
			// afterwards and do not change it.
			int ret = fillLists(adObj, navList, feedList);
			if (json == null) {
				return emptyState();
			}

			if (json.has("navrec")) {
				CommonBeanList<CommonBean> recList = null;
				recList = HeaderParser.parse(json, "navrec", CommonBeanParser.forBaseUrl(cdnhost), null);
				if (recList != null && recList.size() > 0) {
					if (null == navRecList) {
						navRecList = new CommonBeanList<>();
					}
					for (CommonBean bean : recList) {
						// A bean with position p from 1 up to the current size is inserted at
						// index p-1, and position 0 or larger appends. For example, with 3 items,
						// position 2 goes in at index 1 and position 5 goes at the end.
						if (bean.position != 0 && bean.position <= navRecList.size()) {
							navRecList.add(bean.position - 1, bean);
						} else {
							navRecList.add(bean);
						}
					}
				}
			}

			if (json.has("rec")) {// 结果列表
				CommonBeanList<CommonBean> recList = null;
				recList = HeaderParser.parse(json, "rec", CommonBeanParser.forBaseUrl(cdnhost), new RecCallback(
						this));

				// Each rec section replaces recentList rather than adding to it.
				recentList.clear();
				recentList.addAll(recList);

				if (recentList != null && recentList.size() > 0) {
					refreshRecent();
				}
			}

			return ret;
		}
	}

	@Override
	protected DataLoaderBase<CommonBean> createDataLoader() {
		if (null == dataLoader) {
			dataLoader = new DataLoader<>();
		}
		return dataLoader;
	}

	@Override
	protected void addRecentHeader() {
		super.addRecentHeader();
		// The grid is added only when VIDEO_RECENT_OPEN is on and the category's resourceId is 29,
		// the same check refreshRecent makes.
		if (!AppConfig.VIDEO_RECENT_OPEN || null == commonBean
				|| commonBean.resourceId != 29) {// 只有最近播放界面能显示
			return;
		}

		recentGrid = (UnScrollGridView) getHostActivity().getLayoutInflater().inflate(
				R.layout.cat_header_grid_view, null);
		recentGrid.setNumColumns(3);
		final int space = DensityUtil.dip2px(getHostActivity(), 13);
		recentGrid.setSelector(new ColorDrawable(0));
		recentGrid.setHorizontalSpacing(space);
		recentGridAdapter = new RecentAdapter(getHostActivity());
		recentGrid.setAdapter(recentGridAdapter);
		recentGrid.setOnItemClickListener(new RecItemClickListener(this));
		listView.addHeaderView(recentGrid);
		setHeaderVisible(recentGrid, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FilterableList<CommonBean> bkList = new FilterableList<>();
		int bkPos = -1;
		// Copies every item of itemList into a FilterableList. Because nothing is skipped, bkPos
		// ends up equal to position, so tapping position 3 gives bkPos 3. A position with no match
		// stays at -1.
		for (int i = 0; i < itemList.size(); i++) {
			CommonBean bean = itemList.get(i);
			if (bkPos == -1 && i == position) {
				bkPos = bkList.size();
			}
			bkList.add(bean);
		}

		bkList.setMore(itemList.hasMore());
		PlayerManager.getInstance().playList(getHostActivity(), commonBean, bkList, bkPos);
	}

	/**
	 * Starts the saved playlist for a recent item, or opens its cartoon list when no playlist with
	 * at least one entry exists. A feedType 2 item also opens the list in two cases: when the
	 * current entry is missing or has no play URL, or when the current entry has feedType 0 and
	 * some entry is a feedType 2 item without a play URL.
	 */
	private void playOrOpen(CommonBean feedBean) {
		Playlist playlist = AudioRepository.Ins.getPlaylistFor(feedBean.resourceId);
		if (null == playlist || playlist.size() < 1) {
			openCartoonList(feedBean);
			return;
		}

		if (feedBean.feedType == 2) { //目录
			boolean needOpen = false;
			CommonBean nextItem = playlist.getCurrent();
			if(null == nextItem || (nextItem != null && TextUtils.isEmpty(nextItem.getPlayUrl()))) {
				needOpen = true;
			} else if (nextItem.feedType == 0){ //看看列表里有没有子目录
				for(CommonBean item : playlist) {
					if(item.feedType == 2 && TextUtils.isEmpty(item.getPlayUrl())){
						needOpen = true;
						break;
					}
				}
			}

			if(needOpen){
				openCartoonList(feedBean);
				return;
			}
		}

		// 首页播放
		CommonBean playingBean = playlist.getCurrent();
		if (null != playingBean) {
			playingBean.framePath = "video_home_rec";
			playingBean.sourceId = 29;
		}
		PlayerManager.getInstance().startPlayer(getHostActivity(), playlist);
	}

	private void openCartoonList(CommonBean bean) {
		Fragment frg = new CartoonlistFrgN();
		frg.setArguments(bean.buildBundle("video_home_rec", 29));

		FragmentNavigator.showMainFragment(frg, "");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder msg) {
		refreshRecent();
	}

	public void refreshRecent() {
		if (!AppConfig.VIDEO_RECENT_OPEN || null == commonBean
				|| commonBean.resourceId != 29) { // 只有最近播放界面能显示
			return;
		}

		// RecLoadTask loads the recent list off the main thread at normal priority.
		ThreadRunner.run(ThreadRunner.Priority.NORMAL, new RecLoadTask(this));
	}

	@Override
	protected void setupView(View v){
		//添加广告的监听器
		adClickHandler = new AdClickHandler(new AdCallback(this));
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The ad view's tag is an AdData, not a position, so it is handled before the tag is
		// parsed as a number.
		if (R.id.click_ad_tv == viewId) {
			((AdData) v.getTag()).trackClick(v, -1);
			return;
		}

		// Every other clickable view must carry its row position as a numeric tag; a null or
		// non-numeric tag throws here.
		int pos = Integer.parseInt(v.getTag().toString());
		CommonBean bean = adapter.getItem(pos);
		if (null == bean) {
			return;
		}

		switch (viewId) {
			case R.id.sing_erge_btn :
				RecordFrgActivity.start(getHostActivity(), bean.audioId, true, 1);
				break;
			case R.id.v_share:
				ShareHelper.shareContent(getHostActivity(), bean, commonBean, commonBean.framePath, 2);
				break;
			default :
				ItemClickHandler.handleClick(bean, commonBean, getHostActivity(), adClickHandler, v);
		}
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		if (null == adapter) {
			// The second argument is true only for the category whose resourceId is 29.
			adapter = new VideoAdapter(getHostActivity(),
					null != commonBean && commonBean.resourceId == 29);
		}
		return adapter;
	}

	@Override
	protected boolean isSubHeaderEnabled() {
		return false;
	}
}
