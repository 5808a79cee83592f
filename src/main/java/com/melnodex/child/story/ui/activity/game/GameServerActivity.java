package com.melnodex.child.story.ui.activity.game;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;

/**
 * Runs a server game. CocosLoadingActivity passes the game bean in "PARAM_BEAN" (with "version"
 * and "rid"); the game runs from the bean's game folder.
 */
public class GameServerActivity extends CocosGameActivity {
    @Override
    protected String getGameDir() {
        // With no readable bean the game folder is null and the base class loads nothing.
        CommonBean bean = CommonBean.fromBundle(getIntent().getBundleExtra("PARAM_BEAN"));
        return bean == null ? null : DataManager.getGameDir(bean);
    }
}
