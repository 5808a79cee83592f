/*
 * Collects a phone number and a verification code to order or activate the monthly plan;
 * actionType, read from "act" (1 for activate, otherwise order), picks the API used at each step.
 * Requesting a code disables the phone field and the code button and starts a CountDownHelper, and
 * resetVerifyState reverses all three. Submitting checks the input and then sends a subscribe or
 * activate request whose results go to callback objects holding this fragment and the phone
 * number.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.common.util.CountDownHelper;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;
import lib.common.base.log.Logger;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

public class FlowPkgOrderFrg extends BaseTitleFrg implements View.OnClickListener {
    TextView verifyCodeView;
    private EditText phoneInput;
    private EditText codeInput;
    private CountDownHelper countDown;
    /**
     * 0 orders and 1 activates; other values from arguments also take the order path.
     */
    private int actionType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            actionType = args.getInt("act", 0);
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_flow_pkg_order, container, false);

        verifyCodeView = ViewUtils.findView(rootView, R.id.get_verify_code_tv);
        // Starts disabled; PhoneTextWatcher receives the fragment, and in the code shown here only
        // resetVerifyState enables the button again.
        verifyCodeView.setEnabled(false);
        verifyCodeView.setOnClickListener(this);

        phoneInput = (EditText) rootView.findViewById(R.id.phone_num_input);
        codeInput = (EditText) rootView.findViewById(R.id.verify_code_input);

        // Opens the keyboard on the phone field so typing can start at once.
        FormatUtils.showKeyboard(getHostActivity(), phoneInput);
        phoneInput.requestFocus();
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        Button orderTv = ViewUtils.setClick(rootView, R.id.order_flow_package_tv, this);
        // Activation only changes the button label; clicks still go to onSubmit, which branches on
        // actionType.
        if (actionType == 1) {
            orderTv.setText("立即激活");
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code_tv:
                requestVerifyCode();
                break;
            case R.id.order_flow_package_tv:
                onSubmit();
                break;
        }
    }

    private void onSubmit() {
        Editable phone = phoneInput.getText();
        // The phone number must be exactly 11 characters, so 10 digits shows the phone toast; its
        // content is not checked further, and any non-empty code is accepted.
        if (phone != null && phone.length() == 11) {
            Editable verifyCode = codeInput.getText();
            if (verifyCode != null && verifyCode.length() != 0) {
                if (actionType == 1) {
                    submitActivation(phone.toString(), verifyCode.toString());
                } else {
                    submitOrder(phone.toString(), verifyCode.toString());
                }
            } else {
                Logger.showShort("请输入验证码");
            }
        } else {
            Logger.showShort("请输入正确的手机号码");
        }
    }

    private void submitActivation(String phone, String verifyCode) {
        RequestParams jt = BabyApi.activate(phone, verifyCode);

        sendRequest(jt, phone);
    }

    /**
     * The phone number goes to the success callback along with the fragment.
     */
    private void sendRequest(RequestParams jt, final String phone) {
        RequestFactory.newJsonObjectRequest().executeRemoteOnly(jt, new SubmitSuccessCallback(this, phone), new SubmitErrorCallback(this));
    }

    private void submitOrder(String phone, String verifyCode) {
        RequestParams jt = BabyApi.subscribe(phone, verifyCode);
        sendRequest(jt, phone);
    }

    private void requestVerifyCode() {
        // Both controls are locked before the request, so no second code request or number change
        // can start while the countdown runs.
        phoneInput.setEnabled(false);
        verifyCodeView.setEnabled(false);

        countDown = new CountDownHelper(new CountDownCallback(this));
        countDown.start(1000);

        // The number is sent as typed, without the 11-character check that onSubmit applies.
        String phone = phoneInput.getText().toString();
        if (actionType == 1) {
            requestActivateCode(phone);
        } else {
            requestOrderCode(phone);
        }
    }

    /**
     * Needs countDown to be set, which happens only after requestVerifyCode has run;
     * package-private so the callback classes can call it.
     */
    final void resetVerifyState() {
        countDown.stop();
        phoneInput.setEnabled(true);
        verifyCodeView.setEnabled(true);
        verifyCodeView.setText("获取验证码");
    }

    private void requestActivateCode(String phone) {
        RequestParams jt = BabyApi.activeOrder(phone);

        RequestFactory.newJsonObjectRequest().executeRemoteOnly(jt, new OrderSuccessCallback(this), new OrderErrorCallback(this));
    }

    void showError(JSONObject response) {
        // A missing "code" reads as -1 and counts as an error, while code 0 does nothing.
        int code = JsonUtil.getInt(response, "code", -1);
        if (code != 0) {
            String errInfo = JsonUtil.getString(response, "resMessage", "");
            int errCode = JsonUtil.getInt(response, "code", -1);
            // errCode reads the same key as code; for example, {"code":3,"resMessage":""} shows
            // the fallback message followed by ",错误码:3", then unlocks the form.
            Logger.showShort((StringUtils.isEmpty(errInfo) ? "此号码没有订购包月服务" : errInfo) + ",错误码:" + errCode);
            resetVerifyState();
        }
    }

    private void requestOrderCode(String phone) {
        // Order codes and activation codes use separate endpoints and separate callback pairs.
        RequestParams jt = BabyApi.order(phone);
        RequestFactory.newJsonObjectRequest().executeRemoteOnly(jt, new CodeSuccessCallback(this), new CodeErrorCallback(this));
    }

    @Override
    protected String getTitle() {
        return "电信包月";
    }
}
