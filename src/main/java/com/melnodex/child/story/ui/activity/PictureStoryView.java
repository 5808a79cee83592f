/*
 * Shows a picture story as full-screen pages in a ViewPager, plays each page's audio through the
 * shared player and turns pages by itself. loadPictureList fetches the page list, and loadPictures
 * builds the adapter and starts the first page. Each page change goes through startPlayback, which
 * fills PlayListManager with that single page and broadcasts a play request. The player's onStart
 * callback and the once-per-tick onTick share playPage and pageStartTime to decide when to move to
 * the next page. The pause, resume and play-checkbox paths change playPage to stop or restart that
 * automatic turning.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.TickTimer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiRequest;
import com.melnodex.child.story.base.network.ApiRequest2;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.parser.SimpleListParser;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.base.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.melnodex.child.story.data.FilterableList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import network.NetworkError;
import parse.ParseCallback;

/**
 * 图画故事页面：逐页展示图片，播放每页的音频并自动翻页
 */
public class PictureStoryView extends Activity implements ViewPager.OnPageChangeListener, TickTimer.TickListener {

    private static final String TAG = "PictureStoryView";
    private static final String KEY_STATE_POSITION = "STATE_POSITION";

    FixViewPager pager;
    TickTimer timer;
    DisplayImageOptions displayOptions;
    /**
     * Index of the page to move to next, kept equal to the current index plus one while
     * auto-advance is on; -1 (play checkbox cleared) and -2 (set in onPause) never match, so
     * onTick does nothing.
     */
    private int playPage = -1;

    /**
     * Set when a play is sent while another track is still playing, so the next onStart,
     * which belongs to the old track, does not restart this page's countdown.
     */
    private boolean skipNextPlay = false;
    /**
     * Reused one-item queue handed to PlayListManager by startPlayback.
     */
    protected FilterableList<CommonBean> playList = new FilterableList<>();
    protected List<CommonBean> beans;
    protected CommonBean currentBean;
    /**
     * Time the current page's countdown started. -1 means it waits for onStart before it
     * counts.
     */
    protected long pageStartTime;

    private boolean loading = false;

    /**
     * Registered in onCreate and onResume and removed in onPause, so play callbacks are ignored
     * while the page is not in front.
     */
    EmptyStatusListener playListener = new PlayStateListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_story_view);
        Window window = getWindow();
        // Fullscreen with the screen kept on, so the display stays lit while pages turn on their
        // own.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shows the default drawable when the URI is empty or the load fails, clears the view
        // before each load, caches on disk, and fades images in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.video_default)
                .showImageOnFail(R.drawable.video_default)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        pager = (FixViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);

        // The request is asynchronous; the adapter is only set once loadPictures has a non-empty
        // list.
        loadPictureList();
        pager.setScrollDurationFactor(3);
        MainPlayController.getInstanceCompat(this).addListener(playListener);
        // Stops whatever was playing before this screen opened, so it neither keeps sounding nor
        // reaches PlayStateListener as a start for a page.
        MainPlayController.getInstanceCompat(this).stop();
        // Calls onTick about once per 1000 passed to start; it runs until onDestroy.
        timer = new TickTimer(this);
        timer.start(1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainPlayController.getInstanceCompat(this).removeListener(playListener);
        MainPlayController.getInstanceCompat(this).stop();
        // -2 never equals a current index plus one, so onTick stops turning pages until a later
        // onPageSelected, onStart or play click sets it again.
        playPage = -2;
    }


    @Override
    public void onResume() {
        super.onResume();
        MainPlayController.getInstanceCompat(this).addListener(playListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * Runs for both the cached and the remote response; if both arrive, the pager is rebuilt and
     * playback restarts from the first page a second time.
     */
    private void loadPictures(JSONObject jObj) {
        if (null == jObj) {
            return;
        }
        String cdnHost = JsonUtils.getString(jObj, "cdnhost", "");
        if (jObj.has("list")) {
            // Each parsed bean is registered with DataManager before it is stored. When "list" is
            // missing, beans keeps whatever the earlier call stored.
            beans = new SimpleListParser<CommonBean>().parse(jObj, "list",
                    ParserFactory.create(cdnHost), null, new ParseCallback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object extra) {
                            DataManager.getInstance().register(bean);
                            return bean;
                        }
                    });
        }

        // An empty list also stops here, since beans.get(0) inside the Runnable needs an item.
        if (null == beans || beans.isEmpty()) {
            return;
        }

        // Views and the player are touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(new PictureAdapter());
                pager.setCurrentItem(0);
                startPlayback(beans.get(0));
                // Arms the move from page 0 to page 1 once the countdown below has run out.
                playPage = 1;

                // The null check here differs from the one in onPageSelected. A page with no audio
                // starts its countdown now. A page with audio waits for onStart.
                if (beans.get(0) != null
                        && StringUtils.isEmpty(beans.get(0).getBaseUrl())) {
                    pageStartTime = System.currentTimeMillis();
                } else {
                    pageStartTime = -1;
                }
            }
        });

    }

    // 有音频的页在开始播放 2 秒后翻页，无音频的页显示 4 秒后翻页
    @Override
    public void onTick() {
        // Only acts when playPage still points one past the shown page; a manual swipe or pause
        // that changed either value stops the move.
        if (playPage != pager.getCurrentItem() + 1) {
            return;
        }
        // Pages with audio turn 2 s after onStart; pages without turn 4 s after being shown.
        int interval = beans.get(pager.getCurrentItem()).getBaseUrl() != null ? 2000 : 4000;
        // The -1 check is needed because now minus -1 is always larger than the interval, which
        // would turn the page before its audio has started.
        if (System.currentTimeMillis() - pageStartTime > interval
                && pageStartTime != -1) {
            // Example: showing index 2 with playPage 3 and audio started 2.5 s ago moves to index
            // 3, and onPageSelected then sets playPage 4.
            pager.setCurrentItem(playPage, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes, button clicks and automatic turns alike, so every page change starts
        // that page's audio and resets its countdown.
        CommonBean bean = beans.get(position);
        startPlayback(bean);

        playPage = position + 1;

        // Same rule as for the first page, without its null check on the bean.
        if (StringUtils.isEmpty(bean.getBaseUrl())) {
            pageStartTime = System.currentTimeMillis();
        } else {
            pageStartTime = -1;
        }
    }

    public void loadPictureList() {
        // Asks for the list of PlayListManager.mPictureStoryBean with arguments 0 and 100.
        ApiRequest request = ApiRequestFactory.getList(PlayListManager.mPictureStoryBean, 0, 100);

        // loading stops a second request while one is in flight; every callback clears it,
        // including errors.
        if (loading || request == null) {
            return;
        }
        loading = true;
        HttpClient.getInstance().request(request, new ApiRequest2.SuccessCallback<JSONObject>() {
                    @Override
                    public void onCache(JSONObject jObj) {
                        loading = false;
                        loadPictures(jObj);
                    }
                }, true, new ApiRequest2.RemoteCallback<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jObj) {
                        loading = false;
                        loadPictures(jObj);
                    }

                    @Override
                    public void onRemoteStart() {

                    }
                },
                new ApiRequest2.ErrorCallback() {
                    @Override
                    public void onError(NetworkError error) {
                        loading = false;
                    }
                });

    }

    /**
     * Builds one page view per bean and handles every button on those pages in onClick.
     */
    private class PictureAdapter extends PagerAdapter implements
            View.OnClickListener {

        private LayoutInflater inflater = getLayoutInflater();

        PictureAdapter() {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Zero pages until loadPictures has stored a list.
            if (null == beans) {
                return 0;
            }
            return beans.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Each page has its own copy of the control buttons, all routed to this adapter's
            // onClick.
            View imageLayout = inflater.inflate(R.layout.item_pager_image,
                    view, false);
            imageLayout.findViewById(R.id.picture_next).setOnClickListener(this);
            imageLayout.findViewById(R.id.picture_pre).setOnClickListener(this);
            imageLayout.findViewById(R.id.picture_play).setOnClickListener(this);
            imageLayout.findViewById(R.id.picture_back).setOnClickListener(this);
            imageLayout.findViewById(R.id.rl_manager).setVisibility(View.GONE);

            // These ids are wired to onClick but fall through to its default branch.
            imageLayout.findViewById(R.id.g1).setOnClickListener(this);
            imageLayout.findViewById(R.id.g2).setOnClickListener(this);
            imageLayout.findViewById(R.id.g3).setOnClickListener(this);
            imageLayout.findViewById(R.id.index).setOnClickListener(this);
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);
            // The caption joins the story title and the page title with " - ".
            CommonBean bean = beans.get(position);
            ((TextView) imageLayout.findViewById(R.id.picture_text))
                    .setText(PlayListManager.mPictureStoryBean.title + " - " + bean.title);

            // The progress bar is shown while the image loads and hidden after it succeeds or
            // fails.
            ImageLoader.getInstance().displayImage(bean.image, imageView,
                    displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // Failure types not listed here leave message null.
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Logger.d(TAG, message);

                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            ((ViewPager) view).addView(imageLayout, 0);
            // The returned view is the key object that isViewFromObject matches and destroyItem
            // removes.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the page views themselves, so identity-style equality is enough.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Buttons sit on every page, so the action applies to the page currently shown, not
            // the page that built the button.
            int cur = pager.getCurrentItem();

            switch (id) {
                case R.id.picture_back:
                    PictureStoryView.this.finish();
                    break;
                case R.id.picture_next:
                    // Next and previous stay inside the list; the move then goes through
                    // onPageSelected like a swipe.
                    if (cur < beans.size() - 1) {
                        pager.setCurrentItem(cur + 1, true);
                    }
                    break;
                case R.id.picture_pre:
                    if (cur > 0) {
                        pager.setCurrentItem(cur - 1, true);
                    }
                    break;
                case R.id.picture_play:
                    // Checking re-arms the move from the current page without resetting
                    // pageStartTime, so if its countdown has already run out the page turns at the
                    // next tick; clearing sets -1 and stops onTick.
                    if (((CheckBox) view).isChecked()) {
                        playPage = cur + 1;
                    } else {
                        playPage = -1;
                    }
                    // The pause broadcast is sent only for pages whose bean has a non-null base
                    // URL.
                    if (beans.get(cur).getBaseUrl() != null) {
                        Intent i = new Intent("melnodex.child.story.pause");
                        sendBroadcast(i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hands one page's audio to the player by filling PlayListManager and then broadcasting the
     * play action.
     */
    public void startPlayback(CommonBean bean) {
        if (null == bean) {
            return;
        }
        // With no base URL the page has no audio; nothing is sent, and onPageSelected has already
        // started its no-audio countdown.
        if (null == bean.getBaseUrl()) {
            return;
        }
        // When something is already playing, its onStart could arrive after the new play
        // request, so that one callback is ignored.
        skipNextPlay = MainPlayController.getInstanceCompat(this).isPlaying();
        // PlayStateListener compares its started bean with currentBean to ignore starts for other
        // tracks.
        currentBean = bean;
        playList.clear();
        playList.add(bean);

        // playList is a shared instance that is cleared and reused, so the play queue always
        // holds just the current page.
        PlayListManager.setPlayList(playList, 0);
        // The player sees a one-item picture story, so it never moves to another page by itself.
        // Page order is driven only by this activity.
        PlayListManager.setPictureStory(PlayListManager.mPictureStoryBean, PlayListManager.mPictureStoryParentBean);
        // The story bean, not the page bean, becomes the current bean.
        PlayListManager.setCurBean(PlayListManager.mPictureStoryBean);
        // Playback starts by broadcast, and PlayListManager must be filled in before it is sent.
        Intent startIntent = new Intent("melnodex.child.story.play");
        sendBroadcast(startIntent);
    }


    /**
     * Only onStart does work; every other player callback is left empty.
     */
    class PlayStateListener extends EmptyStatusListener {

        @Override
        public void onStart(boolean playable, CommonBean bean, long playedPosition) {
            // Consumes the one start expected from the previously playing track, set by
            // startPlayback.
            if (skipNextPlay) {
                skipNextPlay = false;
                return;
            }
            if (bean != currentBean) {
                return;
            }
            // Drops a start that arrives after the user has already moved to another page.
            if (beans.get(pager.getCurrentItem()) != bean) {
                return;
            }
            // Starts the 2 s countdown from when the audio actually began. It also sets playPage
            // again, so a start re-enables auto-advance even after the play checkbox was cleared.
            playPage = pager.getCurrentItem() + 1;
            pageStartTime = System.currentTimeMillis();
        }

        @Override
        public void onStop() {

        }

        public void onSeek(boolean playable, long position) {

        }

        public void onDuration(boolean playable, long duration) {
        }

        public void onProgress(boolean playable, int curTime, int duration,
                               int percentage) {
        }

        public void onPrepared(boolean playable) {
        }

        public void onBuffering(boolean playable) {

        }

        @Override
        public void onBeanChanged(boolean playable, CommonBean bean) {
        }

        public void onResumePlay(boolean playable, long albumId) {
        }

        public void onPausePlay(boolean playable, long albumId) {
        }

        public void onPlayInfo(CommonBean bean, long playType, long albumId,
                               long chapterId, long index, boolean isBook,
                               boolean autoPlay) {
        }
    }

}
