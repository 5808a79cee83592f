/*
 * Shows an album's audio home screen: a collapsing header with blurred and rounded covers, title,
 * play count and a collect button, above a two-tab pager holding a detail page and an episode
 * list. createContentView finds the views, binds the album passed to newInstance, registers a
 * playback listener and builds the pager. The list fragment reports back through onInfoLoaded,
 * which refreshes the header counts and unlocks the detail tab when the album has a large image.
 * Collapsing the app bar fades in a sticky header, and the collect state is refreshed on ShowEvent
 * posts and on taps.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.event.ShowEvent;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.AudioStateHolder;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.buy.BuyButtonsController;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.RoundCornerTransform;
import com.melnodex.child.story.ui.view.NoScrollViewPager;
import com.melnodex.child.story.ui.view.behavior.StickyDemoBehavior;
import com.melnodex.child.story.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHomeToVideoFrgN extends BaseTitleFrg implements View.OnClickListener, AudioHomeListFrg.InfoCallback {
    private static final String TAG = AudioHomeToVideoFrgN.class.getSimpleName();

    /**
     * blurCover and blurCoverSticky get the same blurred image; the sticky copy is faded in by the
     * app bar listener as the header collapses.
     */
    private ImageView blurCover, cover, blurCoverSticky;
    private TextView albumTitle;
    private TextView counts, playCount, collButton;
    private MagicIndicator indicator;

    protected ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private View toolbar;
    private AppBarLayout appBar;
    /**
     * Collapsible distance in pixels, the app bar height minus the toolbar height; it stays 0
     * until the posted runnable has measured both views, and the offset listener ignores events
     * until then.
     */
    private int totalOffset;
    /**
     * Last alpha applied to the sticky views, so repeated offsets that give the same alpha skip
     * the view updates.
     */
    private float lastAlpha;

    private ImageView vMaskSticky;
    private TextView tvSticky;

    private NoScrollViewPager viewPager;
    private AudioHomeListFrg listFrg;
    private BuyButtonsController headerHolder;

    private TextView tvAudioNums, tvPlayAll;
    private ImageView ivPlayAll;

    /**
     * Passed through unchanged to AudioHomeListFrg; newInstance(bean) leaves it at 0.
     */
    private int sourceType;


    /**
     * Added to MainPlayController when the content view is built and removed in onDestroy, so it
     * keeps the play-all button in step with the player.
     */
    PlayerContracts.StatusListener statusListener = new PlaybackListener();

    /**
     * Inside a ContainerActivity the whole activity is finished and the audio-play flag is cleared
     * first; otherwise only this fragment is popped from the host.
     */
    private void goBack() {
        if (getActivity() instanceof ContainerActivity) {
            AudioStateHolder.setFromAudioPlay(false);
            getActivity().finish();
        } else
            FragmentNavigator.popFragment(getHostActivity());
    }

    private void setupAppBarListener() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalOffset <= 0) return;
                // For example, with totalOffset 400 an offset of -200 gives alpha 0.5 and an
                // offset of -390 gives 0.975; the clamp below keeps overscroll inside 0..1.
                float alpha = Math.abs(verticalOffset * 1.0f / totalOffset);
                Logger.d(TAG, "alpha: " + alpha + " verticalOffset: " + verticalOffset + " totalOffset: " + totalOffset);

                alpha = Math.min(1, Math.max(alpha, 0));
                if (lastAlpha == alpha) {
                    return;
                }
                Logger.d(TAG, "alpha: " + alpha + " 改变透明度");

                lastAlpha = alpha;
                if (blurCoverSticky != null) blurCoverSticky.setAlpha(alpha);
                if (vMaskSticky != null) vMaskSticky.setAlpha(alpha);
                // At alpha 0.5 the sticky title stays fully transparent, while at 0.975 it shows
                // at that alpha, because anything under 0.95 is forced to 0.
                if (tvSticky != null && !TextUtils.isEmpty(commonBean.title)) {
                    tvSticky.setText(commonBean.title);
                    // the sticky title only shows once the header is almost fully collapsed
                    tvSticky.setAlpha(alpha < 0.95 ? 0 : alpha);
                }
            }
        });
        // Posted so the heights are read after layout; reading them here directly could give 0
        // before the views are measured.
        appBar.post(new Runnable() {
            public void run() {
                totalOffset = appBar.getHeight() - toolbar.getHeight();
            }
        });
    }


    /**
     * Moves both back buttons below the status bar and makes the toolbar the status bar height
     * plus DensityUtil.dip2px(95), e.g. a 72px status bar gives 72 plus that value; heights
     * outside 1..199 leave the layout untouched, and any exception, such as a cast to the wrong
     * layout params, is swallowed.
     */
    private void adjustStatusBarPadding(ViewGroup noTitleView) {
        int statusHeight = 0;
        try {
            int resourceId = getHostActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) statusHeight = getHostActivity().getResources().getDimensionPixelSize(resourceId);
            if (statusHeight > 0 && statusHeight < 200) {
                View vBackSticky = noTitleView.findViewById(R.id.v_back_sticky);
                ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) vBackSticky.getLayoutParams();
                params.topMargin = statusHeight;
                vBackSticky.setLayoutParams(params);
                View vBack = noTitleView.findViewById(R.id.v_back);
                params = (ConstraintLayout.LayoutParams) vBack.getLayoutParams();
                params.topMargin = statusHeight;
                vBack.setLayoutParams(params);
                FrameLayout.LayoutParams toolbarParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                toolbarParams.height = statusHeight + DensityUtil.dip2px(95.0f);
                toolbar.setLayoutParams(toolbarParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run after viewPager is set, since title taps and ViewPagerHelper.bind both use it; the
     * two titles line up with the detail and list entries of fragments.
     */
    private void initIndicator() {

        titles.add("详情");
        titles.add("节目");

        CommonNavigator commonNavigator = new CommonNavigator(getHostActivity());
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // titles is never reassigned here, so in practice this returns its size, 2 after
                // the adds above.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(getResources().getColor(R.color.btn_text_color_blue));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(getResources().getColor(R.color.edit_pager_text_normal));
                title.setSelectedColor(getResources().getColor(R.color.btn_text_color_blue));
                title.setText(titles.get(index));
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return title;
            }
        };
        commonNavigator.setAdapter(adapter);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private TabPagerAdapter pagerAdapter;

    private HomeDetailFrg detailFrg;

    /**
     * Set once the detail tab has been unlocked in onInfoLoaded, so later info reloads do not
     * repeat the unlock.
     */
    private boolean seriesLoaded;

    private void initViewPager() {
        detailFrg = HomeDetailFrg.newInstance();
        // headerHolder must already exist, which is why createContentView builds it before calling
        // this method.
        listFrg = AudioHomeListFrg.newInstance(commonBean, headerHolder, sourceType, this);

        fragments.add(detailFrg);
        fragments.add(listFrg);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The pager opens on the list tab with swiping off. The detail tab only becomes reachable
        // from onInfoLoaded.
        viewPager.setCurrentItem(1);
        viewPager.setNoScroll(true);

        initIndicator();
    }

    /**
     * Serves the fragments list in order, detail at 0 and list at 1; FragmentPagerAdapter keeps
     * created pages in the child manager, so the list is filled only once here.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }


    public static AudioHomeToVideoFrgN newInstance(CommonBean bean) {
        return newInstance(bean, 0);
    }

    /**
     * commonBean and sourceType are set as plain fields rather than through arguments, so a
     * fragment rebuilt by the system from saved state would not have them.
     */
    public static AudioHomeToVideoFrgN newInstance(CommonBean bean, int type) {
        AudioHomeToVideoFrgN frg = new AudioHomeToVideoFrgN();
        frg.commonBean = bean;
        frg.sourceType = type;
        return frg;
    }


    class PlaybackListener extends EmptyStatusListener {
        @Override
        public void onBeanChanged(boolean bPlay, CommonBean bean) {

        }

        @Override
        public void onPlayStateChanged(boolean bPlay) {
            // Receives the inverse of bPlay, whereas onState passes its playing flag straight
            // through.
            updatePlayButton(!bPlay);
        }

        @Override
        public void onState(CommonBean bean, long curPos, long allPos, long bufferPros, long prePos,
                                   boolean playing, boolean prepared) {
            updatePlayButton(playing);
        }
    }

    /**
     * When the album is not the current playlist item, the default play label and icon are shown
     * regardless of isPlaying; only the current album switches between the pause and resume
     * labels.
     */
    private void updatePlayButton(boolean isPlaying) {
        if (!PlayListManager.isCurBean(commonBean.resourceId)) {
            tvPlayAll.setText("播放全部");
            ivPlayAll.setImageResource(R.drawable.ic_audio_play_small);
            return;
        }
        if (isPlaying) {
            tvPlayAll.setText("暂停播放");
            ivPlayAll.setImageResource(R.drawable.ic_audio_pause_small);
        } else {
            tvPlayAll.setText("继续播放");
            ivPlayAll.setImageResource(R.drawable.ic_audio_play_small);
        }
    }


    private void updateCollButton() {
        // Reads the collect state from CacheKeyHelper each time rather than caching it, so toggles
        // and ShowEvent posts always show the stored state.
        if (CacheKeyHelper.getInstance().isCollected(commonBean)) {
            collButton.setText("已收藏");
            collButton.setBackgroundResource(R.drawable.bg_audio_coll);
        } else {
            collButton.setText("收藏专辑");
            collButton.setBackgroundResource(R.drawable.bg_audio_uncoll);
        }
    }

    /**
     * Records the image URL last loaded, letting onInfoLoaded reload the covers only when
     * commonBean.image has changed since.
     */
    private String coverUrl = "";

    private void loadCover() {
        coverUrl = commonBean.image;
        // An empty URL shows the default drawable in all three image views, rounded for the cover
        // and blurred with the same radius and sampling for both backgrounds.
        if (TextUtils.isEmpty(coverUrl)) {
            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new RoundCornerTransform(4))).into(cover);
            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))).into(blurCover);
            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))).into(blurCoverSticky);
            return;
        }

        // The sharp cover goes through ImageDisplayManager with its own placeholder and corner
        // value 4, while the two blurred copies load the same URL through Glide.
        ImageDisplayManager.getInstance().displayImage(cover, commonBean.image, ImageDisplayManager.createOptions(R.drawable.ic_audio_rec_default, 4));
        Glide.with(getHostActivity()).load(commonBean.image).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))).into(blurCover);
        Glide.with(getHostActivity()).load(commonBean.image).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))).into(blurCoverSticky);

    }

    /**
     * Runs before headerHolder and the pager exist, so it only touches header views; the play
     * count set here may be replaced later by onInfoLoaded.
     */
    private void bindData() {

        loadCover();

        StickyDemoBehavior.setTitle(commonBean.title);
        albumTitle.setText(commonBean.title);

        playCount.setText(FormatUtils.formatCount(commonBean.playCount));
        playCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        playCount.setCompoundDrawablePadding(5);

        updateCollButton();
    }

    /**
     * Flips the stored collect state, logs the new state to DownloadStats, shows a toast built
     * from a string resource and the album title, flips commonBean.isLocal and redraws the button;
     * a null album does nothing.
     */
    protected void toggleCollect() {
        if (commonBean != null) {
            boolean isCollected = CacheKeyHelper.getInstance().isCollected(commonBean);
            int toast = 0;
            if (isCollected) {
                CacheKeyHelper.getInstance().removeCollect(commonBean);
                toast = R.string.toast_downlaod_delete;
            } else {
                CacheKeyHelper.getInstance().addCollect(getHostActivity(), commonBean);
                toast = R.string.toast_begin_download;
            }
            DownloadStats.sendFavLog(commonBean.resourceId, commonBean.resourceId, !isCollected,
                    commonBean.framePath, commonBean.rootId, commonBean.method, VideoSource.Melnodex);
            ToastUtil.show(AppConfig.getStringById(toast) + commonBean.title);
            commonBean.isLocal = !commonBean.isLocal;
            updateCollButton();
        }
    }


    /**
     * Called by the list fragment once episode info is known; isAll picks between the two count
     * prefixes, and a playCount of 0 or less keeps the count shown by bindData.
     */
    @Override
    public void onInfoLoaded(int count, boolean isAll, int playCount, String title, String desc) {
        counts.setText((isAll ? "共" : "更新至") + count + "集");
        tvAudioNums.setText(String.format("共%d个音频", count));
        if (playCount > 0) {
            this.playCount.setText(FormatUtils.formatCount(playCount));
        }
        albumTitle.setText(title);

        if (!TextUtils.equals(commonBean.image, coverUrl))
            loadCover();

        // The pager's bottom margin follows whether the buy buttons are visible, using dip2px(56)
        // or 0.
        if (headerHolder != null) {
            ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
            if (headerHolder.isBuyVisible())
                params.bottomMargin = DensityUtil.dip2px(56f);
            else
                params.bottomMargin = 0;
            viewPager.setLayoutParams(params);
        }

        // The detail tab is unlocked only for an album with a large image, and only once: swiping
        // is enabled, the pager is notified, the indicator is shown with the list tab marked, and
        // the large image goes to the detail fragment.
        if (TextUtils.isEmpty(commonBean.largeImage) || seriesLoaded) {
            return;
        }
        seriesLoaded = true;
        viewPager.setNoScroll(false);
        pagerAdapter.notifyDataSetChanged();
        indicator.setVisibility(View.VISIBLE);
        indicator.onPageSelected(1);
        detailFrg.onTitleUpdated(commonBean.largeImage);
    }

    @Override
    public void onClick(View view) {
        // A view carrying any tag is ignored here, so only untagged views reach the id checks
        // below.
        if (view.getTag() != null) return;
        int id = view.getId();
        if (id == R.id.v_back_sticky) {
            goBack();
        } else if (id == R.id.tv_coll) {
            toggleCollect();
        } else if (id == R.id.v_play_outer) {
            listFrg.onPlayOuterClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy; onEventColl needs it to receive
        // ShowEvent posts.
        EventBus.getDefault().register(this);
        AudioStateHolder.setAudioListOpen(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the system UI flags set in createContentView with a light status bar layout as
        // the screen is torn down.
        getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        EventBus.getDefault().unregister(this);
        AudioStateHolder.setAudioListOpen(false);

        MainPlayController.getInstance().removeListener(statusListener);
    }

    /**
     * Delivered on the main thread because it changes the collect button's text and background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventColl(ShowEvent event) {
        updateCollButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AudioListFrg");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AudioListFrg");
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        // Suppresses the base class status view; this layout supplies its own header and back
        // button.
        showStatus = false;

        getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        ViewGroup noTitleView = (ViewGroup) getInflater().inflate(R.layout.frg_audio_to_video_coor, rootView, false);

        blurCover = noTitleView.findViewById(R.id.iv_blur_cover);
        blurCoverSticky = noTitleView.findViewById(R.id.iv_blur_cover_sticky);
        cover = noTitleView.findViewById(R.id.iv_cover);
        albumTitle = noTitleView.findViewById(R.id.tv_title);
        counts = noTitleView.findViewById(R.id.tv_counts);
        playCount = noTitleView.findViewById(R.id.tv_play_count);
        collButton = noTitleView.findViewById(R.id.tv_coll);
        indicator = noTitleView.findViewById(R.id.v_indicator);
        toolbar = noTitleView.findViewById(R.id.toolbar);
        appBar = noTitleView.findViewById(R.id.v_top);
        tvSticky = noTitleView.findViewById(R.id.tv_sticky);
        vMaskSticky = noTitleView.findViewById(R.id.v_mask_sticky);
        tvAudioNums = noTitleView.findViewById(R.id.tv_audio_nums);
        tvPlayAll = noTitleView.findViewById(R.id.tv_play_all);
        ivPlayAll = noTitleView.findViewById(R.id.iv_play_all);
        noTitleView.findViewById(R.id.v_play_outer).setOnClickListener(this);

        // Must follow the toolbar lookup, since it resizes the toolbar.
        adjustStatusBarPadding(noTitleView);

        // Needs appBar and toolbar found above; the toolbar height set just before is what the
        // posted measurement will see.
        setupAppBarListener();

        noTitleView.findViewById(R.id.v_back_sticky).setOnClickListener(this);
        noTitleView.findViewById(R.id.tv_coll).setOnClickListener(this);

        MainPlayController.getInstance().addListener(statusListener);

        // commonBean has to be set through newInstance before this point, since bindData and the
        // listener read it without a null check.
        bindData();

        headerHolder = new BuyButtonsController(noTitleView, getHostActivity(), true);

        // The pager is found only now, after the listener and bindData; initViewPager,
        // initIndicator and later onInfoLoaded all depend on it.
        viewPager = noTitleView.findViewById(R.id.vp);
        initViewPager();

        return noTitleView;
    }
}
