/*
 * Small fixed-size popup that asks the user to choose between Alipay and WeChat payment and
 * reports the choice through a listener. One shared instance is built lazily on the application
 * context. Each getInstance call swaps in a new listener, so only the most recent caller receives
 * the selection. Every button click, including close, dismisses the popup.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.DuoImageView;

public class PayChannelPopup extends BasePopupWindow implements View.OnClickListener {
    public static interface OnPayChannelSelectedListener {
        public void onPayChannelSelected(PayChannel channel);
    }

    private OnPayChannelSelectedListener callback = null;

    /**
     * Width and height are given as 260 by 205 dp and converted to pixels for the current screen
     * density.
     */
    public PayChannelPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(
                R.layout.popwindow_pay_channel, null), DensityUtil.dip2px(context, 260.0F), DensityUtil.dip2px(context, 205.0F));
        super.setup();
    }

    private static Activity activity;
    private static PayChannelPopup instance = null;

    /**
     * The instance is created only on the first call, so later calls reuse the same window and its
     * views. The Activity argument is only kept in a static field.
     */
    public static PayChannelPopup getInstance(Activity act, OnPayChannelSelectedListener callback) {
        activity = act;
        if (instance == null) {
            instance = new PayChannelPopup(App.getContext());
        }
        instance.callback = callback;
        return instance;
    }

    @Override
    protected void initContent(View view) {
        TextView tipsView = (TextView) view.findViewById(R.id.tips_tv);
        tipsView.setText("请选择支付方式");
        // The Alipay choice sits on the view with id qq_login_btn and WeChat on wx_login_btn. Both
        // lookups are null-checked, so a layout without them still builds.
        DuoImageView aliPayButton = (DuoImageView) view.findViewById(R.id.qq_login_btn);
        if (null != aliPayButton) {
            aliPayButton.setStatusImage("icon_pay_channel_ali");
            aliPayButton.setOnClickListener(this);
        }
        DuoImageView weChatButton = (DuoImageView) view.findViewById(R.id.wx_login_btn);
        if (null != weChatButton) {
            weChatButton.setStatusImage("icon_wx");
            weChatButton.setOnClickListener(this);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.qq_login_btn:
                // The listener runs before dismiss, and a null listener just closes the popup.
                if (null != callback) {
                    callback.onPayChannelSelected(PayChannel.Ali);
                }
                dismiss();
                break;
            case R.id.wx_login_btn:
                if (null != callback) {
                    callback.onPayChannelSelected(PayChannel.Wx);
                }
                dismiss();
                break;
        }
    }
}
