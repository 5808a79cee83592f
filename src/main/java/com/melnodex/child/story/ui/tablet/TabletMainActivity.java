/*
 * Runs the tablet home screen: it puts the window in full-screen keep-awake mode, sets up app
 * config and analytics, and builds a five-tab navigator above a play-control bar. Creation order
 * matters: initNavigator finds the views, initNavigatorListener wires tab selection, and
 * initPlayControl creates the pager adapter, binds the play service and attaches the play control
 * to MainPlayController. A PlayObserver is attached to MessageManager for the activity's lifetime,
 * and onDestroy detaches it and the play control before releasing shared singletons. onPlayNext
 * and onPlayPrevious forward to whichever page fragment the pager adapter reports as current.
 */
package com.melnodex.child.story.ui.tablet;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.StatisticsUtil;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache.CacheStore;
import com.melnodex.child.story.observer.PlayStateObserver;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.thirdparty.analytics.AnalyticsTracker;
import com.melnodex.child.story.ui.activity.MainHandler;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.tablet.navigation.DuoNavigator;
import com.melnodex.child.story.ui.tablet.navigation.NavigatorItem;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.ui.tablet.dialog.ExitDialog;
import com.melnodex.base.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class TabletMainActivity extends FragmentActivity {

    private DuoNavigator navigator;
    private RelativeLayout playControlLayout;
    /**
     * Built at field initialisation with this activity; attached to MessageManager in onCreate and
     * detached in onDestroy, so both calls must use this same instance.
     */
    private PlayStateObserver playObserver = new PlayObserver(this);
    TabletPagerAdapter pagerAdapter;
    private Handler listObserver;
    TabletPlayControl playControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and setContentView, so the full-screen and keep-screen-on
        // flags are in place before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        AppConfig.init(this);

        AnalyticsTracker.init(this);
        // The preference is written before the event is sent, so the device event fires at most
        // once per preference store; an empty brand or model is sent as "unknow", giving values
        // such as "<brand>:unknow".
        if (!PreferenceUtils.getBoolean("tablet_device", false)) {
            PreferenceUtils.putBoolean("tablet_device", true);
            String brand = StringUtils.isEmpty(Build.BRAND) ? "unknow" : Build.BRAND;
            String model = StringUtils.isEmpty(Build.MODEL) ? "unknow" : Build.MODEL;
            AnalyticsTracker.onEvent("tablet_device", brand + ":" + model);
        }
        StatisticsUtil.record(getApplicationContext(), 11);

        // initNavigator must run before initPlayControl, because it looks up playControlLayout,
        // which initPlayControl hands to the play control's bindView.
        setContentView(R.layout.tablet_activity_main);
        initNavigator();
        initNavigatorListener();
        initPlayControl();
        MessageManager.getInstance().attach(MessageID.OBSERVER_PLAY, playObserver);
    }

    /**
     * Starts on tab 0, binds the play service, installs a MainHandler as DataManager's handler,
     * then creates the play control and registers it with MainPlayController; onDestroy removes
     * that same listener.
     */
    private void initPlayControl() {
        pagerAdapter = new TabletPagerAdapter(getSupportFragmentManager());

        pagerAdapter.selectTab(0);
        MainPlayController.getInstanceCompat(this).bindPlayService();

        listObserver = new MainHandler();
        DataManager.getInstance().setHandler(listObserver);

        playControl = new TabletPlayControl(TabletMainActivity.this);
        playControl.bindView(playControlLayout);
        MainPlayController.getInstanceCompat(this).addListener(playControl);
    }

    private void initNavigatorListener() {
        navigator.setTabSelectedListener(new TabSelectListener(this));
    }

    /**
     * Tabs are added in icon order cartoon, song, story, mine, search, so index 0, selected in
     * initPlayControl, is the cartoon tab.
     */
    private void initNavigator() {
        playControlLayout = (RelativeLayout) findViewById(R.id.play_control);
        navigator = (DuoNavigator) findViewById(R.id.navigator);
        navigator.addItem(new NavigatorItem(R.drawable.tablet_cartoon_normal, R.drawable.tablet_cartoon_selected))
                .addItem(new NavigatorItem(R.drawable.tablet_song_normal, R.drawable.tablet_song_selected))
                .addItem(new NavigatorItem(R.drawable.tablet_story_normal, R.drawable.tablet_story_selected))
                .addItem(new NavigatorItem(R.drawable.tablet_mine_normal, R.drawable.tablet_mine_selected))
                .addItem(new NavigatorItem(R.drawable.tablet_search_normal, R.drawable.tablet_search_selected))
                .setAnimate(true)
                .setSelectedColor(getResources().getColor(R.color.tablet_album_bg))
                .populateTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.onResume(this);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TabletMain");
        // The play service is bound again on every resume, not only during creation.
        MainPlayController.getInstanceCompat(this).bindPlayService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabletMain");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The play-control listener and the play observer are removed before releaseResources
        // disconnects the controller.
        super.onDestroy();
        MainPlayController.getInstanceCompat(this).removeListener(playControl);
        MessageManager.getInstance().detach(MessageID.OBSERVER_PLAY, playObserver);
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back does not finish the activity: it toggles the shared ExitDialog, first
                    // setting a fresh BackPressDialogListener on it, and shows it anchored to the
                    // root view.
                    ExitDialog dialog = ExitDialog.getInstance(TabletMainActivity.this)
                            .setListener(new BackPressDialogListener(TabletMainActivity.this));

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    } else {
                        dialog.showAt(findViewById(R.id.tablet_root_view));
                    }

                    return true;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume keys adjust the music stream and show the system volume UI, whatever
                    // stream would otherwise be active.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;

                default:
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Releases app-wide state on destroy: dismisses the shared loading dialog, unregisters
     * network-state tracking, cleans delayed cache files, disconnects the play controller and
     * unregisters user events.
     */
    final void releaseResources() {
        LoadingDialog.getInstance().dismiss();
        NetworkStateUtil.unregister();
        CacheStore.getInstance().cleanDelayedFiles();
        MainPlayController.getInstanceCompat(TabletMainActivity.this).disconnect2(true);
        UserManager.getInstance().unregisterEvents();
    }

    /**
     * Calls checkEmptySelection on the current page fragment; does nothing when the adapter
     * reports no current fragment.
     */
    public void onPlayNext() {
        if (pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().checkEmptySelection();
        }
    }

    /**
     * Calls refreshAfterRemove on the current page fragment, which rebuilds that fragment's mine
     * rows; skipped when no fragment is current.
     */
    public void onPlayPrevious() {
        if (pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().refreshAfterRemove();
        }
    }
}
