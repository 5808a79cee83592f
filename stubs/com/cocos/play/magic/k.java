// Stand-in for the CocosPlay SDK's paths (com.cocos.play.magic.k): its folders under the app's
// files folder, known once a is called.
package com.cocos.play.magic;

import android.content.Context;

public class k {

    private static String root;

    public static void a(Context context) {
        root = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/cocosplay/";
    }

    /** The real SDK's folder. */
    public static String b() {
        return root + "real_sdk/";
    }

    /** The SDK's own folder. */
    public static String e() {
        return root;
    }
}
