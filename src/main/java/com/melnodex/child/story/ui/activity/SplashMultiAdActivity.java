/*
 * Shows a plain splash image, hides the ad area and closes itself after 1500 ms. Unless
 * SplashAdManager.consumeSplashPending returns true, the screen closes at once without showing
 * anything.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import android.support.v4.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.SplashAdManager;

/**
 * The splash shown when the app comes back after a long time in the background. It shows over
 * the screen the user left and closes itself; Back cannot skip it.
 */
public class SplashMultiAdActivity extends FragmentActivity {
    private final Handler handler = new Handler();

    public static void startSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashMultiAdActivity.class));
        // No transition animation, so the splash appears at once over the current screen.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SplashAdManager.consumeSplashPending()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ad_initiate);
        ImageView topImage = findViewById(R.id.image_top);
        topImage.setImageResource(R.drawable.splash_top);
        topImage.setVisibility(View.VISIBLE);
        findViewById(R.id.ad_layout).setVisibility(View.GONE);
        handler.postDelayed(this::finish, 1500);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed finish so it does not run after the screen is destroyed, for
        // example when it was closed early.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
