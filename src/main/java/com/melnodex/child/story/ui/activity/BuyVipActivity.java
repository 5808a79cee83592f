/*
 * Android screen that only inflates the activity_buy_vip layout when created, with no other
 * behaviour.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melnodex.child.story.R;

public class BuyVipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires this super call, or the activity throws and fails to start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
    }

}
