// Stand-in for the CocosPlay SDK's plugin preparer (com.cocos.play.magic.d): holds the listener
// and whether a preparation runs; no plugin server is reached, so nothing is fetched.
package com.cocos.play.magic;

import com.cocos.play.callback.OnPreparePluginsListener;

public class d {

    private OnPreparePluginsListener listener;

    private boolean running;

    public void a(OnPreparePluginsListener listener) {
        this.listener = listener;
    }

    /** Starts preparing. */
    public void b() {
        running = true;
    }

    /** Cancels preparing. */
    public void c() {
        running = false;
    }
}
