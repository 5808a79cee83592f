/*
 * A popup that shows the signed-in user's VIP status, avatar and name, with cancel and confirm
 * buttons. A single static instance built on the application context is reused. getInstance
 * replaces its callback on each call, so only the most recent caller is notified. The user details
 * are refreshed just before each show. A press reports cancel as onError(0) or confirm as
 * success(), then dismisses.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;

import lib.base.common.time.DateTime;
import base.lib.app.callback.ErrorCallback;

import java.util.Locale;

/**
 设备VIP用户关联提示
 */
public class VipTipDialog extends BasePopupWindow implements View.OnClickListener {

    /**
     * Static and created lazily in getInstance, so every caller shares the same popup and its
     * views.
     */
    private static VipTipDialog instance = null;

    private TextView devVipTips;
    private ImageView avatarView;
    private TextView nameView;
    private ErrorCallback callback = null;

    public VipTipDialog(Context context) {
        // The popup has a fixed size of 260 by 205 dp, converted to pixels.
        super(context, LayoutInflater.from(context).inflate(
                R.layout.popwindow_bind_vip, null), DensityUtil.dip2px(context, 260.0F), DensityUtil.dip2px(context, 205.0F));
        super.setup();
    }

    private void refreshUserInfo() {
        long diffDay = 0;
        // Any failure while building the dates leaves diffDay at 0, which leads to the branch that
        // shows the user's stored VIP time text.
        try {
            DateTime end = new DateTime(UserManager.getInstance().getVipTime());
            DateTime start = new DateTime();
            diffDay = end.diff(start, 86400) + 1;
        } catch (Exception e) {}
        DuoUser user = UserManager.getInstance()
                .getCurrentUser();
        // With no current user none of the views is updated, so they keep whatever an earlier show
        // put there.
        if (user != null) {
            // Auto-pay takes precedence and shows a fixed label whatever the day count is.
            if(UserManager.getInstance().isDeviceAutoPay()){
                devVipTips.setText("\u5305\u6708\u4f1a\u5458");
            }else{
                // Above 50 * 365 = 18250 a fixed label is shown; from 1 to 18250 the number is
                // printed, e.g. 30 becomes "VIP30" plus a fixed suffix; 0 or less shows
                // user.getVipTime() unchanged.
                if (diffDay > 50 * 365) {
                    devVipTips.setText("\u6c38\u4e45VIP\u4f1a\u5458");
                } else {
                    devVipTips.setText(diffDay <= 0 ?
                            user.getVipTime() : String.format(Locale.getDefault(), "VIP%d\u5929", diffDay));
                }
            }
            ImageDisplayManager.getInstance().display(avatarView, user
                    .getIcon(), ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
            nameView.setText(user.getName());
        }
    }

    public static VipTipDialog getInstance(ErrorCallback cb) {
        if (instance == null) instance = new VipTipDialog(App.getContext());
        // Overwrites any callback left by an earlier caller.
        instance.callback = cb;
        return instance;
    }

    @Override
    protected void initContent(View mRootView) {
        devVipTips = mRootView.findViewById(R.id.dev_vip_tips);
        avatarView = mRootView.findViewById(R.id.login_usr_iv);
        nameView = mRootView.findViewById(R.id.login_user_tv);

        mRootView.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        mRootView.findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
    }

    @Override
    public void showInCenter(View v) {
        refreshUserInfo();
        super.showInCenter(v);
    }

    @Override
    public void showAsDropDownAndNotify(View v, int x, int y) {
        refreshUserInfo();
        super.showAsDropDownAndNotify(v, x, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_cancel:
                if (callback != null) callback.onError(0);
                dismiss();
                break;
            case R.id.dialog_btn_sure:
                if (callback != null) callback.success();
                dismiss();
                break;
        }
    }
}
