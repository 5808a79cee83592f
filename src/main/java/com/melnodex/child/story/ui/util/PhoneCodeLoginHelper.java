/*
 * Drives a phone-number and verification-code login form found inside a container view. Text
 * watchers on the phone and code fields copy their text into phone and code and recompute
 * phoneValid and canLogin. Those flags control the login button background, the clear icon and the
 * code-hint color. Tapping the code hint requests a code from the server, and a Handler runs a
 * 60-second countdown in the hint text that blocks new requests. Tapping login hands phone and
 * code to LoginListener only when both are valid. cancelCountdown drops pending countdown
 * messages, which otherwise keep updating the hint every second.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;

import com.melnodex.base.utils.ToastUtil;
import lib.common.core.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeLoginHelper implements View.OnClickListener {
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this helper, and that thread must have one. Each message decrements first:
     * startCountdown sets 60 and sends at once, so 59 shows immediately. It then counts down one
     * step per 1000 ms until 0 restores the original hint.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                codeHintView.setText(String.format(context.getString(R.string.code_login_retry), countdownSeconds));
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                codeHintView.setText(context.getString(R.string.code_login_hint_code));
            }
            updateCodeHintColor();
        }
    };
    private int countdownSeconds = 0;
    private Context context;
    private TextView loginButton;
    private TextView codeHintView;
    private EditText etPhone;
    private ImageView clearPhoneView;
    private String phone;
    private String code;
    private LoginListener listener;
    private boolean canLogin;
    private boolean phoneValid;

    public PhoneCodeLoginHelper(View container, Context context, String customHint, LoginListener listener) {
        this.context = context;
        this.listener = listener;
        container.findViewById(R.id.tv_login).setOnClickListener(this);
        container.findViewById(R.id.tv_code_hint).setOnClickListener(this);
        container.findViewById(R.id.iv_clear_phone).setOnClickListener(this);
        // updateLoginButton is not called in the constructor, so the clear icon, button background
        // and hint color keep their layout defaults until the first edit.
        loginButton = container.findViewById(R.id.tv_login);
        codeHintView = container.findViewById(R.id.tv_code_hint);
        clearPhoneView = container.findViewById(R.id.iv_clear_phone);
        if (!TextUtils.isEmpty(customHint)) {
            loginButton.setText(customHint);
        }
        bindTextWatchers(container);
    }

    private void updateLoginButton() {
        clearPhoneView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        // Valid means exactly 11 characters of any kind; the code only has to be non-empty. For
        // example, a 10-character entry keeps both phoneValid and canLogin false.
        phoneValid = !TextUtils.isEmpty(phone) && phone.length() == 11;
        canLogin = phoneValid && !TextUtils.isEmpty(code);
        loginButton.setBackgroundResource(canLogin ? R.drawable.bg_login_code_login_able : R.drawable.bg_login_code_login_unable);
        updateCodeHintColor();
    }

    private void sendCode() {
        RequestParams requestParams = BabyApi.verifyCode(phone);
        // The countdown starts only from onNoResult. A result with retCode 200 only shows a
        // success toast; any other retCode shows the server msg and resets the countdown.
        RequestFactory.newJsonObjectRequest().executePost(requestParams, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onNoResult() {
                startCountdown();
            }

            @Override
            public void onResult(JSONObject data) {
                String msg = null;
                if (JsonUtil.getInt(data, "retCode", 0) == 200) {
                    ToastUtil.show(context.getString(R.string.code_login_send_suc));
                } else {
                    try {
                        msg = JsonUtil.getString(data, "msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.show("发送验证码失败:" + msg);
                    resetCountdown();
                }
            }
        }, error -> onSendCodeFailed(error), true, true);
    }

    private void bindTextWatchers(View container) {
        etPhone = container.findViewById(R.id.et_phone);
        EditText etCode = container.findViewById(R.id.et_code);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString();
                updateLoginButton();
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString();
                updateLoginButton();
            }
        });
    }

    private void onSendCodeFailed(ApiError error) {
        String msg = "发送验证码失败，请重试";
        if (error != null && !TextUtils.isEmpty(error.message)) {
            msg = error.message;
        }
        ToastUtil.show(msg);
        resetCountdown();
    }

    private void resetCountdown() {
        // Removes every pending tick message, so the countdown stops at once instead of running
        // out.
        handler.removeCallbacksAndMessages(null);
        countdownSeconds = 0;
        codeHintView.setText(context.getString(R.string.code_login_hint_code));
        updateCodeHintColor();
    }

    private void startCountdown() {
        countdownSeconds = 60;
        handler.sendEmptyMessage(1);
    }

    private void updateCodeHintColor() {
        int codeColor;
        // Uses a fixed color while counting down; otherwise one of two colors, chosen by
        // phoneValid.
        if (countdownSeconds > 0) {
            codeColor = Color.parseColor("#cad0db");
        } else {
            codeColor = Color.parseColor(phoneValid ? "#ffa02e" : "#bfffa02e");
        }
        codeHintView.setTextColor(codeColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                if (canLogin) {
                    if (listener != null) {
                        listener.onLogin(phone, code);
                    }
                } else {
                    // canLogin is false here, so with a valid phone the only failing part is an
                    // empty code.
                    if (!phoneValid) {
                        ToastUtil.show(context.getString(R.string.tip_error_phone));
                    } else {
                        ToastUtil.show(context.getString(R.string.tip_error_phone_code));
                    }
                }
                break;
            case R.id.iv_clear_phone:
                // Clearing the text fires the phone watcher, which empties phone, hides this icon
                // and switches the login button to its unable background.
                etPhone.setText("");
                break;
            case R.id.tv_code_hint:
                // Ignored while a countdown runs or the number is invalid, so taps can't send
                // repeated requests.
                if (phoneValid && countdownSeconds <= 0) {
                    sendCode();
                }
                break;
        }
    }

    public void cancelCountdown() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface LoginListener {
        void onLogin(String phone, String code);
    }
}
