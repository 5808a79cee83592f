// Stand-in for the Youku player's quality change tip plugin
// (com.youku.player2.plugin.changequalitytip): holds the tip to show and shows it on its handler,
// through ChangeQualityTipPlugin$1.
package com.youku.player2.plugin.changequalitytip;

import android.os.Handler;
import android.os.Looper;

public class ChangeQualityTipPlugin {

    Handler mHandler = new Handler(Looper.getMainLooper());

    String mPendingTip;

    String mShownTip;

    public void postTip(String tip) {
        mPendingTip = tip;
        mHandler.post(new ChangeQualityTipPlugin$1(this));
    }

    void showTip(String tip) {
        mShownTip = tip;
    }
}
