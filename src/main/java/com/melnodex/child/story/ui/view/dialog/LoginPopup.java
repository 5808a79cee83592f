/*
 * Shows the main login sheet, offering QQ, WeChat, phone and, on Huawei devices, a Huawei login,
 * with most of these gated by a user agreement checkbox. One shared instance is built on the
 * application context. show and getInstance store the calling activity in a static field, which
 * web pages, LoginHelper and UserManager calls then use, and onDismissed clears it. Each showing
 * resets the checkbox and the extra login row, and a label marks the platform that the
 * SP_LOGIN_TYPE preference records as last used. The phone button either completes a quick login
 * or hands the activity and callback over to PhoneLoginPopup.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.LoginPlatform;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.LoginHelper;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.ui.widget.DuoImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;

public class LoginPopup extends BasePopupWindow implements View.OnClickListener {

    /**
     * Preferences key holding the code of the last used LoginPlatform; read here to decide which
     * last-used label is visible.
     */
    public static final String SP_LOGIN_TYPE = "SP_LOGIN_TYPE";
    /**
     * Static so the single shared instance can reach whichever activity last called getInstance;
     * it is set there and cleared in onDismissed.
     */
    private static Activity activity;
    private static LoginPopup instance;
    private Callback<DuoUser> callback;
    /**
     * Passed to loginWithShare for QQ and WeChat. It changes only through setBindFlow and, unlike
     * the callback, is not cleared between showings.
     */
    private boolean bindFlow;
    private LoginHelper loginHelper;
    private TextView phoneText;
    private TextView qqText;
    private TextView wxText;
    private DuoImageView moreLoginButton;
    private TextView moreText;
    /**
     * Must be true before QQ, WeChat or Huawei login proceeds. onShown resets it to false, so
     * consent is asked again on every showing.
     */
    private boolean agreed;
    private ImageView agreeIcon;
    private View moreHint;
    private View rootLayout;

    public LoginPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_user_login_n, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.setup();
        // initData builds LoginHelper from the static activity, which getInstance assigns before
        // calling this constructor.
        initData();
    }

    /**
     * Shows a toast asking for consent when the box is unchecked; callers return early on false.
     */
    private boolean checkAgreement() {
        if (!agreed) {
            ToastUtil.show("请先勾选页面下方的《用户协议》《隐私政策》");
        }
        return agreed;
    }

    /**
     * getInstance clears any previous callback, so the new one must be set after that call and
     * before showing.
     */
    public static void show(Activity activity, Callback<DuoUser> callback) {
        LoginPopup dialog = getInstance(activity);
        dialog.setCallback(callback);
        dialog.showInCenter(activity.getWindow().getDecorView());
    }

    /**
     * Restores the collapsed state: the Huawei button and its label are hidden and the hint that
     * reveals them is shown. On other devices all three fields are null, so nothing changes.
     */
    private void resetLoginButtons() {
        if (moreLoginButton != null) {
            moreLoginButton.setVisibility(View.GONE);
        }

        if (moreText != null) {
            moreText.setVisibility(View.GONE);
        }

        if (moreHint != null) {
            moreHint.setVisibility(View.VISIBLE);
        }
    }

    private void setupAgreement(View parentView) {
        View iv = parentView.findViewById(R.id.iv_agree);
        iv.setOnClickListener(this);
        agreeIcon = (ImageView) parentView.findViewById(R.id.iv_agree);
        agreeIcon.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);
        TextView agreeText = (TextView) parentView.findViewById(R.id.tv_agree);
        String aggree = App.getContext().getResources().getString(R.string.login_hint);

        // The clickable and colour spans below cover characters 7 to 13 and 13 to 19 of
        // login_hint. That text needs at least 19 characters or setSpan throws, and any change to
        // the text means moving these offsets.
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
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Assigns the static activity first, so the constructor and later clicks use it. The instance
     * is created once on the application context and then reused. The callback is cleared on every
     * call, so a caller that skips setCallback gets no result.
     */
    public static LoginPopup getInstance(Activity context) {
        activity = context;
        if (instance == null)
            instance = new LoginPopup(App.getContext());
        instance.callback = null;
        return instance;
    }

    /**
     * Uses the static activity, so this works only between getInstance and onDismissed.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("adTitle", title);
        intent.putExtra("adUrl", url);
        activity.startActivity(intent);
    }

    /**
     * Reveals the Huawei login button and, when the last used login was Huawei, its label.
     */
    private void showMoreLogin() {
        if (moreLoginButton != null) {
            moreLoginButton.setVisibility(View.VISIBLE);
            moreLoginButton.setOnClickListener(this);
        }

        if (AccessHelper.isHuaweiDevice()) {
            // 更多按钮
            updateLoginTypeVisibility(moreText, LoginPlatform.HW);
        }
    }

    /**
     * Shows the label only when the stored code equals this platform's code; with nothing stored,
     * the UNKNWON code is compared instead. A label that initContent has not yet looked up is null
     * and is skipped.
     */
    private void updateLoginTypeVisibility(TextView textView, LoginPlatform loginType) {
        if (textView == null) {
            return;
        }

        int type = Prefs.getInt(SP_LOGIN_TYPE, LoginPlatform.UNKNWON.getCode());
        textView.setVisibility(type == loginType.getCode() ? View.VISIBLE : View.GONE);// 上次使用的登录方式
    }

    protected void initData() {
        updateLoginTypeVisibility(qqText, LoginPlatform.QQ);
        updateLoginTypeVisibility(wxText, LoginPlatform.WEIXIN);
        updateLoginTypeVisibility(phoneText, LoginPlatform.PHONE);
        // Created here and again in onShown, because onDismissed drops it.
        loginHelper = new LoginHelper(activity, false, false);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Clearing these stops the shared static instance from keeping the last activity and
        // callback after it closes; the next getInstance supplies new ones.
        activity = null;
        loginHelper = null;
        if (instance != null)
            instance.callback = null;
    }

    @Override
    protected void initContent(View parentView) {
        // root_layout and real_layout have no case in onClick, so tapping them does nothing.
        parentView.findViewById(R.id.root_layout).setOnClickListener(this);
        rootLayout = parentView.findViewById(R.id.root_layout);
        parentView.findViewById(R.id.real_layout).setOnClickListener(this);
        parentView.findViewById(R.id.iv_close).setOnClickListener(this);
        parentView.findViewById(R.id.qq_login_btn).setOnClickListener(this);
        parentView.findViewById(R.id.wx_login_btn).setOnClickListener(this);
        parentView.findViewById(R.id.phone_login).setOnClickListener(this);

        qqText = (TextView) parentView.findViewById(R.id.tv_qq);
        wxText = (TextView) parentView.findViewById(R.id.tv_wx);
        phoneText = (TextView) parentView.findViewById(R.id.tv_phone);

        setupAgreement(parentView);

        // The Huawei-only views are looked up only on Huawei devices. Elsewhere these fields stay
        // null, which is why resetLoginButtons and showMoreLogin null-check them.
        if (AccessHelper.isHuaweiDevice()) {
            moreHint = parentView.findViewById(R.id.tv_more_hint);
            moreHint.setOnClickListener(this);
            moreHint.setVisibility(View.VISIBLE);

            moreLoginButton = (DuoImageView) parentView.findViewById(R.id.more_login_btn);
            moreLoginButton.setStatusImage("icon_hw");

            moreText = (TextView) parentView.findViewById(R.id.tv_more);
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Consent is never carried over from a previous showing.
        agreed = false;
        if (loginHelper == null) {
            loginHelper = new LoginHelper(activity, false, false);
        }
        agreeIcon.setImageResource(R.drawable.ic_login_agreement_unchoosed);
        // Over MainActivity the backdrop is transparent; over any other activity a dark mask is
        // drawn.
        if (activity instanceof MainActivity) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rootLayout.setBackgroundResource(R.color.mask2black);
        }
        resetLoginButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq_login_btn:
                if (!checkAgreement()) {
                    return;
                }
                // UserManager receives the callback before dismiss() clears the field, so the
                // result still reaches the caller.
                UserManager.getInstance().loginWithShare(activity, bindFlow, SHARE_MEDIA.QQ, callback);
                dismiss();
                break;
            case R.id.wx_login_btn:
                if (!checkAgreement()) {
                    return;
                }
                UserManager.getInstance().loginWithShare(activity, bindFlow, SHARE_MEDIA.WEIXIN, callback);
                dismiss();
                break;
            case R.id.phone_login:
                // When LoginHelper allows quick login, the login finishes here; otherwise the flow
                // moves to the code-entry popup.
                if (loginHelper.canQuickLogin()) {
                    loginHelper.quickLogin(callback);
                    dismiss();
                } else {
                    // Copied into locals before dismiss() because onDismissed nulls the static
                    // activity and the callback, and PhoneLoginPopup still needs both.
                    Activity activity = this.activity;
                    Callback<DuoUser> callback = this.callback;
                    dismiss();
                    PhoneLoginPopup.show(activity, callback, false);
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
            // The first tap on the hint swaps it for the Huawei login button.
            case R.id.tv_more_hint:
                moreHint.setVisibility(View.GONE);
                showMoreLogin();
                break;
            case R.id.more_login_btn:
                if (!checkAgreement()) {
                    return;
                }
                // Checked again before the Huawei login runs; the popup dismisses either way.
                if (AccessHelper.isHuaweiDevice()) {
                    UserManager.getInstance().loginWithHuawei(callback);
                }
                dismiss();
                break;
            case R.id.iv_agree:
                // Toggles consent, updates the icon and logs the choice as an agree or disagree
                // event.
                agreed = !agreed;
                agreeIcon.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);
                ShareHelper.onEventWithLabel("login_user_agreement", agreed ? "agree" : "disagree");
                break;
        }
    }


    public void setCallback(Callback<DuoUser> callback) {
        this.callback = callback;
    }

    public void setBindFlow(boolean bindFlow) {
        this.bindFlow = bindFlow;
    }

}
