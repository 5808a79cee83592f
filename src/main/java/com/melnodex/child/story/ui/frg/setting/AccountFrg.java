/*
 * Shows the current user's name, uid and phone, and handles logout and binding or changing the
 * phone number. createContentView fills the views, builds the LoginHelper that onClick uses and
 * sets the click listeners, so clicks arrive only after that setup. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. While it is registered, each
 * LoginSuccessEvent and each one-tap bind redraws the phone row through refreshPhoneUi.
 */
package com.melnodex.child.story.ui.frg.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.LoginPlatform;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.LoginSuccessEvent;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.LoginHelper;

import com.melnodex.base.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFrg extends BaseTitleFrg implements View.OnClickListener {
    private TextView phoneTitleView;
    private TextView phoneView;

    private LoginHelper phoneBinder;

    @Override
    protected String getTitle() {
        return getHostActivity().getString(R.string.menu_account);
    }

    @Override
    public void onClick(View v) {
        // The user is read on every click, so the latest login and phone are used.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        switch (v.getId()) {
            case R.id.tv_logout: {
                // The prompt string depends on whether the user can use VIP, so VIP and other
                // users get different texts.
                String logoutTip = getResources().getString(UserManager.getInstance().canUseVip() ?
                        R.string.logout_vip_title : R.string.logout_dialog_title);
                String positiveBtnText = getResources().getString(R.string.dialog_common_confirm);
                String negativeBtnText = getResources().getString(R.string.dialog_common_cancel);
                ConfirmDialog2.showConfirmFullscreen(getHostActivity(), logoutTip, negativeBtnText, positiveBtnText, false,
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Logs out, then pops this page so the account screen is closed
                                // after logout.
                                UserManager.getInstance().logout(getHostActivity());
                                FragmentNavigator.popCurrentFragment();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
            break;
            case R.id.v_phone: {
                // The platform the user signed in by, as the login answer gives it. Phone-login
                // accounts cannot change their number.
                LoginPlatform platform = user.getPlatform();
                if (platform == LoginPlatform.PHONE) {
                    // 手机号登录的账号不能更换手机号
                    ToastUtil.show(AppConfig.getStringById(R.string.tip_cant_change_phone));
                } else {
                    // Three outcomes are possible. Phone-login accounts get a toast. Without a
                    // phone, one-tap binding runs when LoginHelper reports it available, and
                    // otherwise the bind page opens with false. With a phone, the bind page opens
                    // with true.
                    if (TextUtils.isEmpty(user.getPhone())) {
                        // 没绑定，先拉绑定
                        if (phoneBinder.isEnvAvailable()) {
                            phoneBinder.startAuth((boundUser, extra) -> onPhoneBound(boundUser, extra));
                        } else {
                            // 一键绑定不可用，进入绑定页面
                            ContainerActivity.startBindPhone(getActivity(), false);
                        }
                    } else {
                        // 直接换手机号
                        ContainerActivity.startBindPhone(getActivity(), true);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBind(LoginSuccessEvent evt) {
        refreshPhoneUi();
    }

    private void refreshPhoneUi() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // An empty or null phone shows the bind title and prompt; otherwise the row shows the
        // change title and the number itself.
        if (TextUtils.isEmpty(user.getPhone())) {
            phoneTitleView.setText(R.string.account_title_phone_bind);
            phoneView.setText(R.string.account_bind_phone);
        } else {
            phoneTitleView.setText(R.string.account_title_phone_change);
            phoneView.setText(user.getPhone());
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View frgView = getInflater().inflate(R.layout.frg_account, container, false);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        TextView tv = (TextView) frgView.findViewById(R.id.tv_name);
        tv.setText(user.getName());
        tv = (TextView) frgView.findViewById(R.id.tv_duoid);
        // The empty-string prefix turns the uid into text, so setText receives a string.
        tv.setText("" + user.getUid());
        phoneTitleView = frgView.findViewById(R.id.tv_phone_title);
        phoneView = frgView.findViewById(R.id.tv_phone);
        // Runs only after both phone views are found, since refreshPhoneUi writes to them.
        refreshPhoneUi();
        // Created before the listeners are set, so a phone click always finds a binder.
        phoneBinder = new LoginHelper(getHostActivity(), true, false);
        frgView.findViewById(R.id.v_phone).setOnClickListener(this);
        frgView.findViewById(R.id.tv_logout).setOnClickListener(this);
        return frgView;
    }

    /**
     * Redraws the phone row after a one-tap bind and returns null.
     */
    private DuoUser onPhoneBound(DuoUser user, Object extra) {
        refreshPhoneUi();
        return null;
    }
}
