package com.melnodex.child.story.ui.activity.game;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the play, video, web play, pay and game screens.
 */
public class BaseActivity extends AppCompatActivity {
}
