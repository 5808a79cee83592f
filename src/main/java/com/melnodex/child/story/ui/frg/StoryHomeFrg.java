/*
 * Tabbed story home: a ViewPager of four pages with a PagerSlidingTabStrip showing the titles from
 * pageTitles. The first three pages are rank lists built from the passed CommonBean. The fourth is
 * an AudioHomeFrg built from a new CommonBean under the same rootId. Pages and titles are matched
 * by index, so both lists must keep the same length and order.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.user.UserRankFrg;
import com.melnodex.child.story.ui.frg.user.UserSongRankFrg;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryHomeFrg extends BaseTitleFrg {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	private List<Fragment> pageFragments;
	private List<String> pageTitles = Arrays.asList("最热", "最新", "主播", "经典");

	private boolean showTitle = false;

	private Boolean showStatus2 = false;
	
	
	public static StoryHomeFrg newInstance(CommonBean homeBean) {
		return newInstanceWithFlags(homeBean, false,false, false);
	}

	/**
	 * showBack is stored in the inherited showStatus field. The title "故事屋" is returned only when
	 * showTitle is set and a bean was passed.
	 */
	public static StoryHomeFrg newInstanceWithFlags(CommonBean homeBean, boolean showTitle, boolean showBack,
													boolean showstatus2) {
		StoryHomeFrg frg = new StoryHomeFrg();
		frg.commonBean = homeBean;
		frg.showStatus = showBack;
		frg.showTitle = showTitle;
		frg.showStatus2 = showstatus2;
		return frg;
	}

	@Override
	public String getTitle() {
		if (showTitle && commonBean != null) {
			return "故事屋";
		}
		return "";
	}

	@Override
	protected View createContentView(ViewGroup container) {
		View view = getInflater().inflate(R.layout.frg_story_home, container,
				false);

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// Keeps up to two pages alive on each side of the current one; with four pages, viewing
		// the first tab keeps pages 0 to 2.
		viewPager.setOffscreenPageLimit(2);

		tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tabStrip);

		//最热
		pageFragments=new ArrayList<>();
		// The same fragment class fills the first two tabs, differing only in the boolean
		// argument.
		pageFragments.add(UserSongRankFrg.newInstance(commonBean, true));
		pageFragments.add(UserSongRankFrg.newInstance(commonBean, false));
		pageFragments.add(UserRankFrg.newInstance(commonBean));
		//经典
		CommonBean cartoonBean = new CommonBean(6, 1, "经典","");
		// Reads commonBean.rootId, so the bean given to newInstance must be non-null or building
		// the view throws here.
		Bundle args = cartoonBean.buildBundle("default", commonBean.rootId);
		// The fourth page gets "showstatus" set to false through its arguments, which are passed
		// to Fragment.instantiate.
		args.putBoolean("showstatus", false);
		Fragment storyChildFrg = Fragment
				.instantiate(getHostActivity(), AudioHomeFrg.class.getName(),
						args);
		pageFragments.add(storyChildFrg);

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getChildFragmentManager()) {

			@Override
			public int getCount() {
				return pageFragments.size();
			}

			@Override
			public Fragment getItem(final int position) {
				return pageFragments.get(position);
			}

			@Override
			public CharSequence getPageTitle(final int position) {
				return pageTitles.get(position);
			}
		};
		viewPager.setAdapter(adapter);

		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);

		return view;
	}


}
