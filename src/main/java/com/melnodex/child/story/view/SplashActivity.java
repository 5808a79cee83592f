/*
 * Shows the startup layout, then does one of two things. If AppConfig2.MainActivity is already
 * set, it opens InitiateFragmentActivity and finishes at once. Otherwise it posts a SplashRunnable
 * bound to this activity to run after 500 ms.
 */
package com.melnodex.child.story.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.AppConfig2;

/**
 * 启动闪屏
 */
public class SplashActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate);

        if (AppConfig2.MainActivity != null) {
            Intent intent = new Intent(this, InitiateFragmentActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            new Handler().postDelayed(new SplashRunnable(this), 500L);
        }
    }
}
