/*
 * Shows two MyMediaWorksFrg pages, video first and audio second, in a ViewPager with a tab strip,
 * and takes its title from the isMyWorks flag set in newInstance. When the helper counts no video
 * works but at least one audio work, the audio tab opens first; in every other case the video tab
 * does.
 */
package com.melnodex.child.story.ui.frg.record;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class StorySelectedFrg extends BaseTitleFrg {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private boolean isMyWorks = false;

    public static StorySelectedFrg newInstance(boolean isMyWorks) {
        StorySelectedFrg frg = new StorySelectedFrg();
        frg.isMyWorks = isMyWorks;
        return frg;
    }

    @Override
    public String getTitle() {
        return isMyWorks ? "我的作品" : "选择故事";
    }

    @Override
    protected boolean hasTopShadow() {
        return false;
    }

    @Override
    protected View createContentView(final ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_user_relation_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(2);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabStrip);
        final List<Fragment> fragments = new ArrayList<>();
        // Both pages get a null callback. The boolean picks video (true) or audio (false), and
        // each page's index must match its entry in titles below.
        fragments.add(MyMediaWorksFrg.newInstance(null, true));
        fragments.add(MyMediaWorksFrg.newInstance(null, false));
        final List<String> titles = new ArrayList<>();
        titles.add("视频");
        titles.add("音频");
        // getItem returns the instances built above instead of creating new ones.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Two counting queries choose the starting tab. For example, 0 video and 3 audio works
        // select page 1, while 0 and 0, or any video count above 0, select page 0.
        if (ContentManager.getInstance().getMySongSheetHelper().countByMediaType(true) == 0 && ContentManager.getInstance().getMySongSheetHelper().countByMediaType(false) != 0) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        // The shared layout's record button is hidden on this screen.
        view.findViewById(R.id.btn_start_record).setVisibility(View.GONE);

        applyStatusBarHeight();
        return view;
    }

    /**
     * The right title button does nothing here.
     */
    @Override
    protected void onRightButtonClick() {

    }

}
