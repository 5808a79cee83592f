/*
 * Hosts two paged user lists for one user, fans and followed users, in a ViewPager tied to a tab
 * strip whose titles carry the counts passed in. newInstance stores every argument in plain
 * fields, and createContentView reads them while building the pager, so they must be set before
 * the view is created. The pager then opens on the fans page or the followed page according to
 * showFansTab.
 */
package com.melnodex.child.story.ui.frg.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友页：粉丝和关注
 */
public class UserRelationHomeFrg extends BaseTitleFrg {
    private long userId;
    private int fansCount;
    private int followCount;
    private boolean showFansTab;
    private int initialTab;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    public static UserRelationHomeFrg newInstance(long userId, int fansCount, int followCount,
                                                  boolean showFansTab, int withTab) {
        UserRelationHomeFrg f = new UserRelationHomeFrg();
        f.userId = userId;
        f.fansCount = fansCount;
        f.followCount = followCount;
        f.showFansTab = showFansTab;
        f.initialTab = withTab;
        return f;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View v = getInflater().inflate(R.layout.frg_user_relation_home, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        // A limit of 2 keeps both pages alive off screen, so switching tabs does not rebuild
        // either list.
        viewPager.setOffscreenPageLimit(2);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabStrip);

        // Index 0 lists fans (isFans true) and index 1 lists followed users; titles must keep the
        // same order, since both lists are read by the same position.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserRelationsFrg.newInstance(userId, true));
        fragments.add(UserRelationsFrg.newInstance(userId, false));

        final List<String> titles = new ArrayList<>();
        titles.add("粉丝 " + fansCount);
        titles.add("关注 " + followCount);

        // The adapter reads the two final lists captured here; FragmentPagerAdapter only calls
        // getItem when the child fragment manager holds no fragment for that position.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
        });
        // Bound after the adapter is set, so the strip can read the page titles and page count.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(showFansTab ? 0 : 1); // 0: 粉丝，1：关注
        setStatusBarHeight(initialTab);
        return v;
    }

    @Override
    public String getTitle() {
        return "TA的好友";
    }

}
