/*
 * Fixed-size popup, 260 by 205 dp, that only shows a waiting-for-payment-result layout and wires
 * no views of its own. One instance is created lazily on the application context and returned on
 * every later getInstance call.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.DensityUtil;

public class WaitingPayResultPopup extends BasePopupWindow {
    public WaitingPayResultPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                R.layout.popwindow_waiting_pay_result, null), DensityUtil.dip2px(context, 260.0F), DensityUtil.dip2px(context, 205.0F));
        super.setup();
    }

    /**
     * Nothing to bind, because the layout has no interactive parts handled here.
     */
    @Override
    protected void initContent(View view) {

    }

    private static WaitingPayResultPopup instance = null;
    public static WaitingPayResultPopup getInstance() {
        if (instance == null) {
            instance = new WaitingPayResultPopup(App.getContext());
        }
        return instance;
    }

}
