/*
 * Shows the phone-number and verification-code popup, used both to log in and, in bind mode, to
 * attach a phone number to the current account. PhoneCodeLoginHelper, built in initContent,
 * reports a phone and code to onVerifyCode. onVerifyCode checks the agreement box and then either
 * posts a bind request or calls UserManager.loginWithPhone. A new popup is created for every show,
 * so consent starts unchecked each time. Login results pass through onLoginResult to the caller's
 * callback before the popup dismisses, and "other" returns to LoginPopup with the same callback.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.LoginSuccessEvent;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.PhoneCodeLoginHelper;
import com.melnodex.child.story.share.ShareHelper;

import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PhoneLoginPopup extends BasePopupWindow implements View.OnClickListener {
    private Activity activity;
    private Callback<DuoUser> loginCallback;
    private boolean agreed;
    private ImageView agreeIcon;
    private boolean bindMode;
    private PhoneCodeLoginHelper verifyHelper;
    private View rootLayout;

    /**
     * initContent reads bindMode, so it is assigned before setup(). The input-method settings let
     * the soft keyboard appear and resize the popup rather than cover it.
     */
    public PhoneLoginPopup(Activity activity, boolean bindMode) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.popwindow_user_login_code, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.bindMode = bindMode;
        super.setup();
        this.activity = activity;
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private boolean checkAgreement() {
        if (!agreed) {
            ToastUtil.show("请先勾选页面下方的《用户协议》《隐私政策》");
        }
        return agreed;
    }

    /**
     * Binds only when there is a current user with a non-empty openId, and the request itself
     * sends that user's unionId. On retCode 200 the phone is stored on the user and a
     * LoginSuccessEvent is posted. Code 2009 has its own message. Any other code is appended to
     * the generic failure text; a missing retCode counts as 0 and gives that text followed by "0".
     * The popup dismisses after any result, but a network error only shows a toast and leaves it
     * open.
     */
    private void bindPhone(final String phone, String code) {
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getOpenId())) {
            ToastUtil.show(activity.getString(R.string.account_bind_fail));
            return;
        }
        RequestParams params = BabyApi.phoneLogin(phone, code, user.getUnionId());
        RequestFactory.newJsonObjectRequest().executePost(params, null,
                false, new RequestCallbacks.RemoteCallback<JSONObject>() {

                    @Override
                    public void onResult(JSONObject obj) {
                        int rt = JsonUtil.getInt(obj, "retCode", 0);
                        if (rt == 200) {
                            ToastUtil.show(context.getString(R.string.bind_suc));
                            user.setPhone(phone);
                            EventBus.getDefault().post(new LoginSuccessEvent());
                        } else if (rt == 2009) {
                            ToastUtil.show(context.getString(R.string.bind_fail_2009));
                        } else {
                            ToastUtil.show(context.getString(R.string.bind_fail) + rt);
                        }
                        dismiss();
                    }

                    @Override
                    public void onNoResult() {
                    }

                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError ex) {
                        onBindFailed(ex);
                    }

                }, true, true);
    }

    /**
     * Routes the outcome through onLoginResult so the popup closes once UserManager reports back.
     */
    private void loginWithPhone(String phone, String code) {
        UserManager.getInstance().loginWithPhone(phone, code, new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object extra) {
                return onLoginResult(user, extra);
            }
        });
    }

    /**
     * Builds a fresh popup on every call, unlike LoginPopup's shared instance.
     */
    public static void show(Activity activity, Callback<DuoUser> callback, boolean bindMode) {
        PhoneLoginPopup dialog = new PhoneLoginPopup(activity, bindMode);
        dialog.setCallback(callback);
        dialog.showInCenter(activity.getWindow().getDecorView());
    }

    /**
     * The spans cover characters 7 to 13 and 13 to 19 of login_hint, so that text must have at
     * least 19 characters or setSpan throws.
     */
    private void setupAgreement(View parentView) {
        View iv = parentView.findViewById(R.id.iv_agree);
        iv.setOnClickListener(this);
        agreeIcon = (ImageView) parentView.findViewById(R.id.iv_agree);
        agreeIcon.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);
        TextView agreeText = (TextView) parentView.findViewById(R.id.tv_agree);
        String aggree = App.getContext().getResources().getString(R.string.login_hint);

        SpannableString spStr = new SpannableString(aggree);
        ClickableSpan clickProtocol = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWebPage("用户协议", "https://policy.example/user_protocol.html");
            }
        };
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openWebPage("隐私政策", BabyApi.privacyArUrl());
            }
        };
        // 点击事件
        spStr.setSpan(clickProtocol, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foreground = new ForegroundColorSpan(context.getResources().getColor(R.color.black_phone_login));
        spStr.setSpan(foreground, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 点击事件
        spStr.setSpan(clickPrivacy, 13, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan privacyForeground = new ForegroundColorSpan(context.getResources().getColor(R.color.black_phone_login));
        spStr.setSpan(privacyForeground, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeText.setText(spStr);
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Relies on activity, which onDismissed sets to null, so this works only while the popup is
     * shown.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("adTitle", title);
        intent.putExtra("adUrl", url);
        activity.startActivity(intent);
    }

    /**
     * The error detail is not shown, and the popup stays open.
     */
    private void onBindFailed(ApiError ex) {
        ToastUtil.show(context.getString(R.string.bind_fail));
    }

    /**
     * Passes the user and extra to the caller's callback when one is set and returns its value, or
     * null when none is set. The popup dismisses in both cases.
     */
    private DuoUser onLoginResult(DuoUser argUser, Object extra) {
        DuoUser user = null;
        if (loginCallback != null) {
            user = loginCallback.call(argUser, extra);
        }
        dismiss();
        return user;
    }

    /**
     * Called with the entered phone and code; without consent nothing is sent and only the toast
     * appears.
     */
    private void onVerifyCode(String phone, String verifyCode) {
        if (checkAgreement()) {
            if (bindMode) {
                bindPhone(phone, verifyCode);
            } else {
                loginWithPhone(phone, verifyCode);
            }
        }
    }


    protected void initData() {
    }

    public void setCallback(Callback<DuoUser> callback) {
        loginCallback = callback;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        activity = null;
        // Stops the verification countdown so it does not keep running after the popup closes.
        verifyHelper.cancelCountdown();
    }

    @Override
    protected void initContent(View parentView) {
        rootLayout = parentView.findViewById(R.id.root_layout);
        parentView.findViewById(R.id.root_layout).setOnClickListener(this);
        parentView.findViewById(R.id.real_layout).setOnClickListener(this);
        parentView.findViewById(R.id.iv_close).setOnClickListener(this);
        parentView.findViewById(R.id.tv_other).setOnClickListener(this);

        setupAgreement(parentView);
        // The third argument is the verify_bind text in bind mode and null for login. The lambda
        // sends every submitted phone and code to onVerifyCode.
        verifyHelper = new PhoneCodeLoginHelper(parentView, context, bindMode ? context.getString(R.string.verify_bind) : null, (phone, verifyCode) -> onVerifyCode(phone, verifyCode));
        // Bind mode swaps in the bind hint and hides the "other" entry, so the user cannot switch
        // to LoginPopup from here.
        if (bindMode) {
            TextView tvHint = (TextView) parentView.findViewById(R.id.tv_hint);
            tvHint.setText(context.getString(R.string.tips_popup_bind_phone));
            parentView.findViewById(R.id.tv_other).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Over MainActivity the backdrop is transparent; over any other activity a dark mask is
        // drawn.
        if (activity instanceof MainActivity) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rootLayout.setBackgroundResource(R.color.mask2black);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_other:
                // Captured before dismiss() because onDismissed nulls activity. LoginPopup.show
                // then installs loginCallback on the shared instance, so the original caller still
                // gets the result.
                Activity activity = this.activity;
                dismiss();
                LoginPopup.show(activity, loginCallback);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_agree:
                // Toggles consent; the icon and the analytics event follow the new value.
                agreed = !agreed;
                agreeIcon.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);
                ShareHelper.onEventWithLabel("login_user_agreement", agreed ? "agree" : "disagree");
                break;
        }
    }


}
