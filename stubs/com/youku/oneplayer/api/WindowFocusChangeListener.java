// Stand-in for the Youku one-player's window focus listener (com.youku.oneplayer.api).
package com.youku.oneplayer.api;

public interface WindowFocusChangeListener {

    void onWindowFocusChanged(boolean hasFocus);
}
