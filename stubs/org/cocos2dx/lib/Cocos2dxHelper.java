// Stand-in for the cocos2d-x engine's Java side: the engine is not rebuilt, so no game activity
// runs; an engine host may register its activity with init().
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity activity;

    /**
     * Only stores it, unlike the engine's fuller init.
     */
    public static void init(Activity activity) {
        Cocos2dxHelper.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
