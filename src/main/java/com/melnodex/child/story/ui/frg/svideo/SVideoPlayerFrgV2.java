/*
 * Shows the player's current playlist as a vertical pager, one player fragment per playlist entry.
 * setupPager reads the playlist from PlayerLocator, builds a PlayerPagerAdapter from the
 * playlist's current bean, and jumps to the index from ensureIndex. When ContentListLoader loads
 * more data, playerListener builds the pager if none exists yet or reloads the adapter's items
 * from the playlist. Each page change posts a PositionEvent and gives the loader the position and
 * page count. Audio focus is requested on each resume and given up on destroy.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.event.ProgressEvent;
import com.melnodex.child.story.event.ClickEvent;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.controller.ContentListLoader;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.child.story.util.AudioFocusManager;

import com.melnodex.base.utils.StringUtils;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.greenrobot.eventbus.EventBus;

public class SVideoPlayerFrgV2 extends BaseFragment implements View.OnClickListener {

    private VerticalViewPager viewPager;
    private PlayerPagerAdapter pagerAdapter;

    /**
     * The newData argument is not used; the items are always reread from the player's playlist. If
     * setupPager found no playlist earlier, the adapter is still null and this tries again.
     */
    private ContentListLoader.PageListener playerListener = new ContentListLoader.PageListener() {
        @Override
        public void onDataLoaded(FilterableList<CommonBean> newData) {
            if (null == pagerAdapter) {
                setupPager();
                return;
            }
            pagerAdapter.setItems(PlayerLocator.getPlayer().getPlaylist());
        }
    };

    /**
     * The listener is handed to every page fragment the adapter creates.
     */
    public static SVideoPlayerFrgV2 newInstance(PlayProgressListener progressListener) {
        SVideoPlayerFrgV2 videoHomeFrg = new SVideoPlayerFrgV2();
        videoHomeFrg.progressListener = progressListener;
        return videoHomeFrg;
    }

    /**
     * Holds the whole Playlist, not one entry; it is replaced on each setupPager call.
     */
    private Playlist currentItem = null;

    private PlayProgressListener progressListener = null;

    public void setupPager() {
        currentItem = PlayerLocator.getPlayer().getPlaylist();
        if (null == currentItem) {
            return;
        }

        // Pages autoplay only when the playlist is looping.
        boolean autoPlay = currentItem.isLooping();
        String frameName = "UNKNOWN";
        int resId = 0, rootId = 0;
        // With no current bean the adapter gets "UNKNOWN", 0 and 0; an empty framePath also
        // becomes "UNKNOWN".
        if (null != currentItem.currentBean) {
            frameName = StringUtils.isEmpty(currentItem.currentBean.framePath) ? "UNKNOWN" : currentItem.currentBean.framePath ;
            resId = currentItem.currentBean.resourceId;
            rootId = currentItem.currentBean.rootId;
        }

        pagerAdapter = new PlayerPagerAdapter(getChildFragmentManager(), autoPlay, frameName,
                resId, rootId);

        // The items are loaded after the adapter is attached, and the current item is set after
        // the items, so ensureIndex points at a page that exists.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItems(currentItem);
        int ensureIndex = currentItem.ensureIndex();
        viewPager.setCurrentItem(ensureIndex);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Closes the whole host activity, not just this fragment.
        if (id == R.id.iv_left_btn) {
            getHostActivity().finish();
        }

    }

    /**
     * The state adapter destroys off-screen page fragments and calls getItem again when a page
     * returns, so each return builds a new player fragment.
     */
    class PlayerPagerAdapter extends FragmentStatePagerAdapter {
        FilterableList<CommonBean> items = new FilterableList<CommonBean>();
        private boolean autoPlay = false;
        private String categoryName = "unknown";
        private int categoryId = 0;
        private int subId = 0;

        public PlayerPagerAdapter(FragmentManager fm, boolean autoPlay, String categoryName,
                              int categoryId, int subId) {
            super(fm);
            this.autoPlay = autoPlay;
            this.categoryName = categoryName;
            this.categoryId = categoryId;
            this.subId = subId;
        }

        /**
         * Clearing and then appending replaces the contents of the adapter's own list;
         * notifyDataSetChanged makes the pager recount.
         */
        public void setItems(FilterableList<CommonBean> uResList) {
            items.clear();
            items.append(uResList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SVideoViewPlayAliFrgT.newInstance(position, items.get(position), autoPlay,
                    categoryName, categoryId, subId, progressListener);
        }

    }

    /**
     * viewPager must be found before setupPager runs. The loader listener added here is removed in
     * onDestroyView, so each view registers it only once.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frg_svideo_player_home, container, false);
        findView(contentView, R.id.iv_left_btn).setOnClickListener(this);
        applyStatusBarMargin(findView(contentView, R.id.iv_left_btn));

        viewPager = findView(contentView, R.id.svideo_viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                EventBus.getDefault().post(new ProgressEvent.PositionEvent(index));
                // The loader gets the position and the current page count, for example index 8 of
                // 10 pages.
                ContentListLoader.getInstance().onScrolled(index, pagerAdapter.getCount());
            }
        });

        setupPager();
        ContentListLoader.getInstance().addListener(playerListener);
        return contentView;
    }

    /**
     * Reads the platform's status_bar_height dimension and uses it as the back button's top margin
     * only when it lies between 1 and 199 px. The cast expects FrameLayout params; any exception
     * leaves the margin unchanged.
     */
    private void applyStatusBarMargin(View contentView) {
        try {
            int statusBar = 0;
            if (null != getHostActivity() && null != getHostActivity().getResources()) {
                int resourceId = getHostActivity().getResources().getIdentifier(
                        "status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBar = getHostActivity().getResources().getDimensionPixelSize(
                            resourceId);
                }

                if (statusBar > 0 && statusBar < 200) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    lp.topMargin = statusBar;
                    contentView.setLayoutParams(lp);
                }
            }
        } catch ( Exception ex ) {}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContentListLoader.getInstance().removeListener(playerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioFocusManager.getInstance().abandonFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioFocusManager.getInstance().requestFocus();
    }

    /**
     * Before the pager exists no event is posted; afterwards becoming visible posts ClickEnd and
     * becoming hidden posts ClickStart.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null == pagerAdapter) {
            return;
        }
        if (isVisibleToUser) {
            EventBus.getDefault().post(new ClickEvent.ClickEnd());
        } else {
            EventBus.getDefault().post(new ClickEvent.ClickStart());
        }
    }


    /**
     * Given to the page fragments through the adapter; progress is a long value.
     */
    public interface PlayProgressListener {
        void onProgress(long progress);
    }
}
