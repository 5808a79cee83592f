/*
 * Lets the user bind a phone number, or change an already bound one, using a verification code.
 * PhoneCodeLoginHelper runs the code entry in the content view and calls back with the phone and
 * code. bindPhone sends them with the current user's union id, reports the outcome by toast and
 * closes the host activity. The isChange flag, set through newInstance and read in onCreate, picks
 * the title, hint and button text.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.LoginSuccessEvent;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.util.PhoneCodeLoginHelper;

import com.melnodex.base.utils.ToastUtil;
import lib.common.core.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BindPhoneCodeFrg extends BaseTitleFrg {

    public static final String PARAM_IS_CHANGE = "PARAM_IS_CHANGE";
    private PhoneCodeLoginHelper verifyHelper;
    private boolean isChange = false;

    /**
     * The error's details are not shown; every request error gives the same failure toast.
     */
    private void onBindError(ApiError error) {
        ToastUtil.show(getString(R.string.bind_fail));
    }

    private void submitBind(String phone, String code) {
        bindPhone(phone, code);
    }

    public static BindPhoneCodeFrg newInstance(boolean isChange) {
        BindPhoneCodeFrg frg = new BindPhoneCodeFrg();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_IS_CHANGE, isChange);
        frg.setArguments(bundle);
        return frg;
    }

    private void bindPhone(final String phone, String code) {
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        // Binding needs a signed-in user with a union id. Otherwise only a toast appears and no
        // request is sent.
        if (user == null || TextUtils.isEmpty(user.getUnionId())) {
            ToastUtil.show(getString(R.string.account_bind_fail));
            return;
        }
        RequestParams params = BabyApi.phoneLogin(phone, code, user.getUnionId());
        RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.RemoteCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject e) {
                // A missing retCode reads as 0 and lands in the generic branch, shown as the
                // failure text followed by 0.
                int retCode = JsonUtil.getInt(e, "retCode", 0);
                if (retCode == 200) {
                    ToastUtil.show(getString(R.string.bind_suc));
                    // Only a 200 updates the local user's phone and posts LoginSuccessEvent.
                    user.setPhone(phone);
                    EventBus.getDefault().post(new LoginSuccessEvent());
                } else if (retCode == 2009) {
                    ToastUtil.show(getString(R.string.bind_fail_2009));
                } else {
                    ToastUtil.show(getString(R.string.bind_fail) + retCode);
                }
                // The host activity closes after any server answer, success or failure; onNoResult
                // and the error path leave it open.
                getHostActivity().finish();
            }

            @Override
            public void onNoResult() {
            }

        }, error -> onBindError(error), true, true);
    }

    @Override
    protected String getTitle() {
        return getString(isChange ? R.string.tips_change_phone : R.string.tips_popup_bind_phone);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // isChange is set here, before onCreateView runs initHeader and createContentView, which
        // read it through getTitle and the hint.
        if (getArguments() != null) {
            isChange = getArguments().getBoolean(PARAM_IS_CHANGE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        verifyHelper.cancelCountdown();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.frg_bind_phone_code, container, false);
        // The hint for changing a number includes the current user's phone number; binding uses a
        // fixed text.
        String hint = String.format(
                getResources().getString(R.string.tips_change_phone_detail), UserManager.getInstance().getCurrentUser().getPhone());
        ((TextView) contentView.findViewById(R.id.tv_hint)).setText(!isChange ? getString(R.string.tips_bind_phone_page)
                : hint);
        String buttonText = getString(isChange ? R.string.verify_change : R.string.verify_bind);
        // When the user submits in the helper, the call goes through submitBind to bindPhone.
        verifyHelper = new PhoneCodeLoginHelper(contentView, getHostActivity(), buttonText, (phone, code) -> submitBind(phone, code));
        return contentView;
    }
}
