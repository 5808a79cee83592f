package com.melnodex.child.story.ui.activity.buy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.ui.frg.buy.BuyCoinWebFrg;
import com.melnodex.child.story.ui.util.FromParams;

/**
 * Coin purchase: the starters open the coin purchase page here. frm is the source tag, rid, pid
 * and rootId the ids of the screen the purchase started from.
 */
public class BuyDuoActivity extends BaseBuyActivity {
    /**
     * Carries the source tag and the three ids to the coin purchase page as FromParams extras.
     */
    public static void start(Activity act, String frm, int rid, int pid, int rootId) {
        Intent itt = new Intent(act, BuyDuoActivity.class);
        itt.putExtra(FromParams.PARAM_FRM, frm);
        itt.putExtra(FromParams.PARAM_FRM_RID, rid);
        itt.putExtra(FromParams.PARAM_FRM_PID, pid);
        itt.putExtra(FromParams.PARAM_FRM_ROOTID, rootId);
        act.startActivity(itt);
    }

    /**
     * Opens the same coin purchase page as start.
     */
    public static void startCoinWeb(Activity act, String frm, int rid, int pid, int rootId) {
        start(act, frm, rid, pid, rootId);
    }

    /**
     * Opens the same coin purchase page as start.
     */
    public static void startCoinWebChecked(Activity act, String frm, int rid, int pid, int rootId, boolean checked) {
        start(act, frm, rid, pid, rootId);
    }

    @Override
    protected Fragment createFragment() {
        Fragment frg = new BuyCoinWebFrg();
        // The activity's extras become the page arguments, so the FromParams keys set in start are
        // what BuyCoinWebFrg reads.
        frg.setArguments(getIntent().getExtras());
        return frg;
    }
}
