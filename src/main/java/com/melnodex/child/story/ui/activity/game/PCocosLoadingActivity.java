/*
 * Same loading screen as CocosLoadingActivity, but using the activity_cocos_game_p layout.
 */
package com.melnodex.child.story.ui.activity.game;

import com.melnodex.child.story.R;

public class PCocosLoadingActivity extends CocosLoadingActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cocos_game_p;
    }
}
