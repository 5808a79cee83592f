/*
 * Panel that shows the current user's login and VIP state with a buy button. The constructor
 * inflates the views and fills them at once, and refreshUserInfo reads UserManager again whenever
 * the host calls it. It covers three states: no user, a non-VIP user, and a VIP user with a
 * forever label, a short countdown or an end time. The buy button opens BuyWebActivity with
 * fromPosition, and the login area opens a popup only while no one is logged in.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;

import lib.base.common.time.DateTime;

import java.util.Locale;

public class VipUserInfoView implements View.OnClickListener {
    private Activity activity;
    private View container;

    private ImageView avatarView;
    private TextView nameView;
    private TextView hintView;
    private TextView vipInfoView;
    private TextView buyButton;
    private TextView vipTimeView;

    private int fromPosition;

    public VipUserInfoView(Activity activity, int fPosition) {
        this.activity = activity;
        // fromPosition is read only in onClick, so assigning it after initViews does not affect
        // the first render.
        initViews();
        this.fromPosition = fPosition;
    }

    private void initViews() {
        View view = activity.getLayoutInflater().inflate(R.layout.view_vip_user_info, null);
        container = view.findViewById(R.id.v_container);
        avatarView = container.findViewById(R.id.iv_avatar);
        nameView = container.findViewById(R.id.tv_name);
        hintView = container.findViewById(R.id.tv_hint);
        vipInfoView = container.findViewById(R.id.tv_vip_info);

        buyButton = container.findViewById(R.id.bt_buy);
        vipTimeView = container.findViewById(R.id.tv_vip_time);

        buyButton.setOnClickListener(this);

        container.findViewById(R.id.v_login).setOnClickListener(this);
        refreshUserInfo();
    }

    /**
     * Counts whole units of 31536000 between the end time and now through DateTime.diffUnits, adds
     * one, and treats a result above 50 as forever.
     */
    private boolean isForever(String endTime) {
        DateTime endDate = new DateTime(endTime);
        DateTime today = new DateTime();
        long year = endDate.diffUnits(today, 31536000) + 1;
        return year > 50;
    }

    public View getView() {
        return container;
    }

    public void refreshUserInfo() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // The time line is hidden at the start of every refresh and shown again only on the VIP
        // countdown or end-time path.
        vipTimeView.setVisibility(View.GONE);
        if (user == null) {
            avatarView.setImageResource(R.drawable.default_login_user_avatar);
            nameView.setText(R.string.tips_login);
            hintView.setText(R.string.tips_rec_login);
            hintView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the space of these views, so the layout does not shift between
            // states.
            vipInfoView.setVisibility(View.INVISIBLE);
            buyButton.setText(R.string.vip_user_buy);
            return;
        }

        hintView.setVisibility(View.INVISIBLE);
        vipInfoView.setVisibility(View.VISIBLE);
        // An icon stored as the literal text "null" counts as missing, like an empty one.
        if (TextUtils.isEmpty(user.getIcon()) || TextUtils.equals(user.getIcon(), "null")) {
            avatarView.setImageResource(R.drawable.default_logined_user_avatar);
        } else {
            ImageDisplayManager.getInstance().display(avatarView, user.getIcon(),
                    ImageDisplayManager.createOptions(R.drawable.default_login_user_avatar, 0));
        }
        nameView.setText(user.getName());

        if (user.isVip()) {
            vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_vip);
            if (isForever(user.getVipTime())) {
                vipInfoView.setText("永久VIP");
            } else {
                vipInfoView.setText("VIP");
                // The time line appears only for a non-empty vipTime and a user who is not a
                // device VIP; if the difference cannot be computed, the exception leaves the line
                // hidden.
                if (!TextUtils.isEmpty(user.getVipTime()) && !UserManager.getInstance().isDeviceVip()) {
                    try {
                        long days = new DateTime(user.getVipTime())
                                .diffUnits(new DateTime(), 86400) + 1;
                        vipTimeView.setVisibility(View.VISIBLE);
                        // A result of 1 to 3 shows a countdown, for example 2 gives "2天后即将到期"; any
                        // other value shows the raw end time.
                        if (days > 0 && days < 4) {
                            originVipTUpToDate(days);
                        } else {
                            vipTUpToDate(user.getVipTime());
                        }
                    } catch (Exception e) {
                    }
                }
            }

            buyButton.setText(R.string.vip_user_rebuy);
        } else {
            vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_not_vip);
            vipInfoView.setText("VIP");
            buyButton.setText(R.string.vip_user_buy);
        }
    }

    private void vipTUpToDate(String time)
    {
        // Shows the vipTime string exactly as stored, followed by the suffix.
        vipTimeView.setText(String.format(
                Locale.getDefault(),
                "%s到期", time));
    }

    private void originVipTUpToDate(long days)
    {
        vipTimeView.setText(String.format(
                Locale.getDefault(),
                "%d天后即将到期", days));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_buy:
                // Buy always opens the purchase page, whatever the login state.
                BuyWebActivity.start(activity, "viptab", 0,0, fromPosition);
                break;
            case R.id.v_login:
                // The login area does nothing once a user is logged in.
                if (UserManager.getInstance().getCurrentUser() == null) {
                    LoginPopup popup = LoginPopup.getInstance(activity);
                    popup.showInCenter(view);
                }
                break;
        }
    }

}
