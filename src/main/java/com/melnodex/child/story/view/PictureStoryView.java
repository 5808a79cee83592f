/*
 * Shows a picture book's chapters as full-screen swipeable pages, plays each page's audio through
 * the shared PlaybackState and broadcasts, and can turn pages by itself. onCreate builds the image
 * options, makes this activity the pager's listener, requests the chapter list, slows page
 * scrolling threefold, registers a PlaybackObserver with AdManager and creates an IdleTimer with
 * this activity as its callback. When a page position arrives through a(int), its chapter is
 * played and autoPlayPage is pointed at the next page. onTick moves there once a delay measured
 * from lastPageTime has passed. PlaybackObserver restarts that delay when the current chapter's
 * audio completes, and onPause disables auto advance.
 */
package com.melnodex.child.story.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.o;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.child.story.R;
import com.melnodex.child.story.stats.PlayStatsReporter;
import com.melnodex.child.story.ad.AdManager;
import com.melnodex.child.story.bean.Chapter;
import com.melnodex.child.story.media.Player;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.util.IdleTimer;
import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片故事页面
 *
 */
public class PictureStoryView extends Activity implements ViewPager.e, IdleTimer.AdCallback {
    FixViewPager viewPager;
    IdleTimer timer;

    DisplayImageOptions displayOptions;

    /**
     * Target page for onTick. It only takes effect while it equals the current item plus one, so
     * -1 (play control unchecked) and -2 (set in onPause) never match any page.
     */
    int autoPlayPage = -1;
    protected List stories;
    /**
     * Millisecond timestamp that the onTick delay counts from. A value of -1 means the page's
     * audio has not yet finished, and onTick then never advances.
     */
    protected long lastPageTime;
    /**
     * Captured from AdManager.isPlaying() on each playStory call. When it is true, the next
     * onChapterComplete clears it and returns without restarting the advance countdown.
     */
    private boolean wasPlaying = false;


    @Override
    public void onCreate(Bundle  state) {
        super.onCreate(state);
        setContentView(R.layout.picture_story_view);

        // Passing the same value as both flags and mask turns on fullscreen and keep-screen-on
        // while leaving every other window flag unchanged.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // Built once and shared by every page. PictureAdapter hands these options to ImageLoader
        // for each page image.
        displayOptions = new DisplayImageOptions.Builder()
                .a(R.drawable.video_default)
                .b(R.drawable.video_default)
                .a(true)
                .c(true)
                .a(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .a();


        viewPager = (FixViewPager) findViewById(R.id.pager);

        viewPager.setOnPageChangeListener(this);

        loadStories();

        // Scrolls take three times the pager's usual duration, but only if FixViewPager managed to
        // install its scroller.
        viewPager.setScrollDurationFactor(3d);

        // The same listener is added again in onResume and removed in onPause.
        AdManager.getInstance().addListener(playerListener);
        AdManager.getInstance().release();
        timer = new IdleTimer(this);
        timer.setInterval(1000L);
    }

    protected Chapter currentStory = null;
    Player.PlayerListener playerListener = new PlaybackObserver();
    protected List playList = new ArrayList();

    /**
     * Chapters that are null or have no audioPath are ignored. Otherwise the chapter becomes a
     * one-item play list in PlaybackState, with index 0, book id 0 and total count 1. The book,
     * title and type are taken from mPictureStoryBean, and the play broadcast follows.
     */
    public void playStory(Chapter story) {
        if(story == null ||
                story.audioPath == null){
            return;
        }
        wasPlaying = AdManager.getInstance().isPlaying();
        currentStory = story;
        // playList is the same object stored in PlaybackState.mChapterList after the first call,
        // so clearing it also empties what mChapterList refers to until the new chapter is added.
        playList.clear();
        playList.add(story);
        PlaybackState.mChapterList = playList;
        PlaybackState.mIndex = 0;
        PlaybackState.mBookId = 0;
        PlaybackState.mCurBook = PlaybackState.mPictureStoryBean;
        PlaybackState.mTotalCount = 1;
        PlaybackState.mBookTitle = PlaybackState.mPictureStoryBean.title;
        PlaybackState.mType = PlaybackState.mPictureStoryBean.type;
        sendBroadcast(new Intent("melnodex.child.story.play"));
    }

    public void loadStories() {
        PlaybackState.mBusiness.loadChapters(PlaybackState.mPictureStoryBean, 0, 100, new StoryLoadCallback(this));
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putInt("STATE_POSITION",viewPager.getCurrentItem());
    }

    @Override
    public void b(int position) {
    }

    @Override
    public void a(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Plays the chapter at position and arms auto advance to position + 1. For a chapter without
     * audio, playStory does nothing and the countdown starts now, giving a 4000 ms wait in onTick.
     * With audio, lastPageTime is -1 and the page waits until onChapterComplete sets a time.
     */
    @Override
    public void a(int position) {
        Chapter story = (Chapter) stories.get(position);
        playStory(story);
        autoPlayPage = position + 1;
        if (story.audioPath == null) {
            lastPageTime = System.currentTimeMillis();
        } else {
            lastPageTime = -1L;
        }
    }

    /**
     * Only two callbacks have an effect: position changes are recorded in lastPosition, and
     * chapter completion can restart the page-advance countdown.
     */
    class PlaybackObserver implements Player.PlayerListener {
        private long lastPosition = 0L;

        @Override
        public void onBufferingStart(boolean foreground, long milliseconds) {
        }

        @Override
        public void onBufferingEnd(boolean foreground, long milliseconds) {
        }

        @Override
        public void onPrepared(boolean foreground, long milliseconds) {
        }

        @Override
        public void onResumed(boolean foreground) {
        }

        @Override
        public void onPaused(boolean foreground) {
        }

        @Override
        public void onChapterStart(boolean foreground, Chapter chapter) {
        }

        @Override
        public void onPositionChanged(boolean foreground, long newPosition) {
            lastPosition = newPosition;
        }

        @Override
        public void onProgress(boolean foreground, int percent, int currentTime,
                int totalTime) {
        }

        @Override
        public void onChapterComplete(boolean foreground, Chapter chapter) {
            //调用onPause后-2
            if (wasPlaying) {
                // A completion that follows a playStory call made while AdManager was already
                // playing is skipped once, and clearing the flag lets the next completion count.
                wasPlaying = false;
                return;
            }

            // Chapters are compared by reference, so only the chapter this activity started, while
            // its page is still shown, rearms advance. lastPageTime becomes now, and onTick turns
            // the page after 2000 ms.
            if (chapter == currentStory &&
                    stories.get(viewPager.getCurrentItem()) == chapter) {
                autoPlayPage = viewPager.getCurrentItem() + 1;

                lastPageTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Pager adapter. Each page is inflated from item_pager_image, has all its buttons send clicks
     * to this adapter's onClick, and shows its chapter's title and image.
     */
    class PictureAdapter extends o implements View.OnClickListener {
        private LayoutInflater inflater;

        PictureAdapter() {
            super();
            inflater = getLayoutInflater();
        }

        @Override
        public int b() {
            // Reports 0 pages while stories is null, so the pager creates no pages until a list is
            // set.
            return stories == null ? 0 : stories.size();
        }

        @Override
        public boolean a(View view, Object object) {
            // A page matches its key only when they are the same view, because a(ViewGroup, int)
            // returns the inflated layout itself as the key.
            return view.equals(object);
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Builds the page at position and hides rl_manager on it. The URL, image view, shared
         * options and an ImageLoadListener holding the spinner are passed to ImageLoader. The
         * layout is added at child index 0 and returned as the page's key.
         */
        @Override
        public Object a(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image,
                    view, false);
            View next = imageLayout.findViewById(R.id.picture_next);
            next.setOnClickListener(this);
            View pre = imageLayout.findViewById(R.id.picture_pre);
            pre.setOnClickListener(this);
            View play = imageLayout.findViewById(R.id.picture_play);
            play.setOnClickListener(this);
            View back = imageLayout.findViewById(R.id.picture_back);
            back.setOnClickListener(this);
            imageLayout.findViewById(R.id.rl_manager).setVisibility(View.GONE);

            imageLayout.findViewById(R.id.g1).setOnClickListener(this);
            imageLayout.findViewById(R.id.g2).setOnClickListener(this);
            imageLayout.findViewById(R.id.g3).setOnClickListener(this);
            imageLayout.findViewById(R.id.index).setOnClickListener(this);

            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);
            Chapter story = (Chapter) stories.get(position);
            TextView textView = (TextView) imageLayout
                    .findViewById(R.id.picture_text);
            // Example: book title "Animals" and chapter title "Frog" show "Animals - Frog".
            textView.setText(PlaybackState.mPictureStoryBean.title + " - " + story.title);

            ImageLoader.a().a(story.imageUrl, imageView,
                    displayOptions, new ImageLoadListener(this, spinner));

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void a(View container) {
        }

        @Override
        public void b(View container) {
        }

        @Override
        public Parcelable a() {
            // Returns null, so the adapter contributes no saved state and the restore method below
            // has nothing to read.
            return null;
        }

        @Override
        public void a(Parcelable state, ClassLoader loader) {
        }

        /**
         * Every case uses the pager's current item, not the page that owns the clicked view.
         */
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            final int currentItem = viewPager.getCurrentItem();
            switch (id) {
                case R.id.picture_back:
                    finish();
                    break;
                case R.id.picture_play:
                    // Checked arms auto advance to the next page, and unchecked sets -1 so onTick
                    // never advances. In both states, a chapter with audio gets the pause
                    // broadcast.
                    CheckBox b = (CheckBox) v;
                    if (b.isChecked()) {
                        autoPlayPage = currentItem + 1;
                    } else {
                        autoPlayPage = -1;
                    }
                    Chapter story = (Chapter) stories.get(currentItem);
                    if (story.audioPath != null) {
                        Intent intent = new Intent("melnodex.child.story.pause");
                        sendBroadcast(intent);
                    }
                    break;
                case R.id.picture_next:
                    // Next and previous stay within 0 to size - 1, so a click at either end does
                    // nothing.
                    if (currentItem < stories.size() - 1) {
                        viewPager.setCurrentItem(currentItem + 1, true);
                    }
                    break;
                case R.id.picture_pre:
                    if (currentItem > 0) {
                        viewPager.setCurrentItem(currentItem - 1, true);
                    }
                    break;
                // The three grade buttons report grades 1 to 3 against the book id. The index
                // button reports the current chapter's index as a string.
                case R.id.g1:
                    PlayStatsReporter.reportClick(PlaybackState.mPictureStoryBean.id, "grade", "1");
                    break;
                case R.id.g2:
                    PlayStatsReporter.reportClick(PlaybackState.mPictureStoryBean.id, "grade", "2");
                    break;
                case R.id.g3:
                    PlayStatsReporter.reportClick(PlaybackState.mPictureStoryBean.id, "grade", "3");
                    break;
                case R.id.index:
                    PlayStatsReporter.reportClick(
                            PlaybackState.mPictureStoryBean.id,
                            "index", ((Chapter) stories.get(currentItem)).index + "");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the listener that onPause removed, so completions are observed again once
        // the activity is visible.
        AdManager.getInstance().addListener(playerListener);
        Logger.logResume(this);
        com.umeng.analytics.a_2.b(this);
        com.umeng.analytics.a_2.a("Picture");
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().removeListener(playerListener);
        AdManager.getInstance().release();
        com.umeng.analytics.a_2.b("Picture");
        com.umeng.analytics.a_2.a(this);
        // No page index plus one can equal -2, so onTick makes no advance until a page selection
        // or the play control sets a target again.
        autoPlayPage = -2;
    }


    /**
     * Advances only while autoPlayPage is the page after the current one and lastPageTime is not
     * -1. The wait is 2000 ms when the current chapter has audio and 4000 ms when it has none.
     * Example: with lastPageTime at 10000 and no audio, the first tick after 14000 scrolls to
     * autoPlayPage.
     */
    @Override
    public void onTick() {
        if (autoPlayPage == viewPager.getCurrentItem() + 1) {
            int delay = ((Chapter) stories.get(viewPager.getCurrentItem())).audioPath != null ? 2000 : 4000;
            if (System.currentTimeMillis() - lastPageTime > delay && lastPageTime != -1L) {
                viewPager.setCurrentItem(autoPlayPage, true);
            }
        }
    }
}
