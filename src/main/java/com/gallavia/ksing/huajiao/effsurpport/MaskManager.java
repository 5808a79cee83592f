package com.gallavia.ksing.huajiao.effsurpport;

import android.content.Context;

/**
 * Makes the face models shipped with the app ready in the face folder.
 */
public class MaskManager {
    /**
     * Unpacks the bundled models on a worker thread.
     */
    public static void prepareModels(Context context) {
        new Thread(new MaskManager$1(context.getApplicationContext())).start();
    }
}
