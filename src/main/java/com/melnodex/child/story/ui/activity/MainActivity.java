/*
 * Builds the main screen and routes requests from other screens into it. onCreate sets the static
 * Instance and links the tab bar to the header controller. It puts the right menu page in the
 * drawer, lays a dim overlay over the whole window, binds the play service, registers for bus
 * events and handles the starting intent. Bus events then switch pages, toggle the drawer or
 * update the tab bar. onActivityResult hands a picked file back to whichever chooser callback is
 * waiting.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.manager.NightModeManager;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.event.ConfigUpdatedEvent;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.event.GradeConfigEvent;
import com.melnodex.child.story.event.ResultEvent;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.MainTabController;
import com.melnodex.child.story.ui.frg.MainRightMenuFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ImgTakeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import image.loader.event.ImageErrorEvent;
import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import lib.common.core.callback.Callback;

/**
 * The main screen: the header, the tab bar with its pages, the right menu drawer and the play
 * service. Other screens reach it through {@link #Instance}.
 */
public class MainActivity extends DdFragmentActivity {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_FILE_CHOOSER = 102;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer MainActivity created before an older one is destroyed keeps the reference.
     */
    public static MainActivity Instance;

    public MainHeaderController controller;
    /** The pages' file choosers wait here for the picked file. */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Used by choosers that take several files; onActivityResult wraps the single picked uri in a
     * one-element array for it.
     */
    public ValueCallback<Uri[]> filePathCallbacks;

    private final MainTabController tabController = new MainTabController();
    private View nightOverlay;
    /**
     * Kept apart from the night mode preference so the overlay stays visible while either one is
     * on.
     */
    private boolean popupShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        setContentView(R.layout.activity_main);

        controller = MainHeaderController.getInstance(this);
        tabController.setOnTabChangeListener(controller);
        tabController.attach(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_right_drawer, new MainRightMenuFrg())
                .commitAllowingStateLoss();

        nightOverlay = new View(this);
        nightOverlay.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        // Not clickable, so taps pass through the dim layer to the views beneath it.
        nightOverlay.setClickable(false);
        ((ViewGroup) getWindow().getDecorView()).addView(nightOverlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshOverlay();

        MainPlayController.getInstanceCompat(this).bindPlayService();
        // Registration comes after controller is set, because a sticky ConfigUpdatedEvent may be
        // delivered during register and its handler uses controller.
        EventBus.getDefault().register(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A link opened from outside (or from a push) reaches the main screen as the intent's data
     * and is handled by the link screen.
     */
    public void handleIntent(Intent intent) {
        // A launch without data, such as a normal launcher start, opens nothing extra.
        if (intent == null || intent.getData() == null) {
            return;
        }
        Intent link = new Intent(Intent.ACTION_VIEW, intent.getData(), this, OuterStartActivity.class);
        startActivity(link);
    }

    /** Opens the tab of a content kind: video, audio or study. */
    public void navigateByType(int type) {
        // Video maps to tab 1, audio to tab 2 and study to tab 3; any other type leaves the
        // current tab.
        if (type == KidsMode.VIDEO.getValue()) {
            tabController.selectTabWhenReady(1);
        } else if (type == KidsMode.AUDIO.getValue()) {
            tabController.selectTabWhenReady(2);
        } else if (type == KidsMode.STUDY.getValue()) {
            tabController.selectTabWhenReady(3);
        }
    }

    public void switchTab(int tab) {
        tabController.selectTabWhenReady(tab);
    }

    public void setNightMode(boolean nightMode) {
        NightModeManager.getInstance().setNightMode(nightMode);
        refreshOverlay();
    }

    /** Dims the screen while a popup shows over it. */
    public void updateNightOverlay(boolean shown) {
        popupShown = shown;
        refreshOverlay();
    }

    private void refreshOverlay() {
        boolean nightMode = Prefs.getBoolean("sp_night_model", false);
        // Either flag shows the overlay: with night mode off and a popup shown it is visible, and
        // it hides only when both are false.
        nightOverlay.setVisibility(nightMode || popupShown ? View.VISIBLE : View.GONE);
    }

    /** Closes the menu drawer, then runs the menu's action. */
    public void dispatchCallback(Callback<Object> callback) {
        controller.closeDrawerWithCallback(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first goes to the image taking helper whatever its request code; only
        // REQUEST_FILE_CHOOSER goes on to the file callbacks.
        ImgTakeUtils.getInstance().handleActivityResult(this, requestCode, resultCode, data, null);
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }
        // A cancelled pick or missing data gives null, which is passed on so the waiting chooser
        // learns that nothing was chosen.
        Uri picked = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(picked == null ? null : new Uri[]{picked});
            // Each callback is answered once and then cleared; both are checked, so whichever one
            // the page set receives the result.
            filePathCallbacks = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(picked);
            filePathCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Back is always consumed here; the header controller decides what it does, and
                // any exception it throws is logged.
                controller.handleBackPress();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetConfig(ConfigUpdatedEvent event) {
        controller.showMenuIfNeeded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(ResultEvent.SkinReadyEvent event) {
        tabController.setUser(event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(ActivityEvent.FragmentRequest event) {
        // The page is built by class name with the event's arguments and shown under its simple
        // class name as the tag.
        Fragment fragment = Fragment.instantiate(this, event.getFragmentClass().getName(), event.getArgs());
        FragmentNavigator.showMainFragment(fragment, event.getFragmentClass().getSimpleName());
    }

    /** The mine tab's settings entry opens the menu drawer. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(ErrorEvent.NavRefreshEvent event) {
        controller.toggleDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Nav_Frg(ErrorEvent.NavBackEvent event) {
        FragmentNavigator.popCurrentFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgGradeConfig(GradeConfigEvent event) {
        controller.onGradeUpdated();
    }

    /** An image that failed to load frees the memory cache for the next try. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageOrror(ImageErrorEvent event) {
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }
}
