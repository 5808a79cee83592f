package com.melnodex.child.story.ui.activity.buy;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.ui.activity.PayActivity;

/**
 * Coin purchase. Coins are sold through the store's billing on the subscription screen
 * (PayActivity), so the starters open that screen.
 */
public class BuyDuoActivity extends BaseBuyActivity {
    public static void start(Activity act, String frm, int rid, int pid, int rootId) {
        PayActivity.start(act, frm, rid, pid, rootId);
    }

    public static void startCoinWeb(Activity act, String frm, int rid, int pid, int rootId) {
        start(act, frm, rid, pid, rootId);
    }

    public static void startCoinWebChecked(Activity act, String frm, int rid, int pid, int rootId, boolean checked) {
        start(act, frm, rid, pid, rootId);
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }
}
