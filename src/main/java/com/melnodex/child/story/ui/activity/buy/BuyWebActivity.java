package com.melnodex.child.story.ui.activity.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.PayActivity;
import com.melnodex.child.story.ui.frg.buy.BuyAlbumWebFrg;

/**
 * Purchases: VIP goes to the subscription screen (PayActivity, through the store's billing);
 * an album or course opens its purchase page here. frm is the source tag, rid, pid and rootId the
 * ids of the screen the purchase started from.
 */
public class BuyWebActivity extends BaseBuyActivity {
    private static final String PARAM_BEAN = "PARAM_BEAN";

    /**
     * VIP and pay purchases open PayActivity, not this activity.
     */
    public static void start(Context context, String frm, int rid, int pid, int rootId) {
        PayActivity.start(context, frm, rid, pid, rootId);
    }

    public static void startVipBuy(Activity act, String frm, int rid, int pid, int rootId) {
        start(act, frm, rid, pid, rootId);
    }

    public static void startPayWeb(Activity act, String frm, int rid, int pid, int rootId) {
        start(act, frm, rid, pid, rootId);
    }

    /**
     * A null bean does nothing. Only the bean travels, as a bundle under PARAM_BEAN.
     */
    public static void startAlbumBuy(Activity act, String frm, int rid, int pid, int rootId, CommonBean bean) {
        if (bean == null) {
            return;
        }
        Intent itt = new Intent(act, BuyWebActivity.class);
        itt.putExtra(PARAM_BEAN, bean.toBundle());
        act.startActivity(itt);
    }

    public static void startAlbumWeb(Activity act, String frm, int rid, int pid, int rootId, CommonBean bean) {
        startAlbumBuy(act, frm, rid, pid, rootId, bean);
    }

    public static void startStudyWeb(Activity act, CommonBean bean, int rootId) {
        // A null bean reaches startAlbumBuy and so opens nothing.
        startAlbumBuy(act, bean == null ? null : bean.framePath, 0, 0, rootId, bean);
    }

    @Override
    protected Fragment createFragment() {
        // A missing or unreadable bean gives a null page, which makes BaseBuyActivity close the
        // screen.
        CommonBean bean = CommonBean.fromBundle(getIntent().getBundleExtra(PARAM_BEAN));
        return bean == null ? null : BuyAlbumWebFrg.newInstance(bean);
    }
}
