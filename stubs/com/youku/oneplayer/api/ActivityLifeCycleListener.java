// Stand-in for the Youku one-player's activity life cycle listener (com.youku.oneplayer.api).
package com.youku.oneplayer.api;

import android.view.KeyEvent;

public interface ActivityLifeCycleListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** True when the back press is consumed. */
    boolean onBackPressed();

    /** True when the key is consumed. */
    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode);
}
