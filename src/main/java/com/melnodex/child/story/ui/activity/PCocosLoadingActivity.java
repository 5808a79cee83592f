package com.melnodex.child.story.ui.activity;

import com.melnodex.child.story.R;

/**
 * A Cocos loading activity whose only change is using the activity_cocos_game_p layout.
 */
public class PCocosLoadingActivity extends CocosLoadingActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cocos_game_p;
    }
}
