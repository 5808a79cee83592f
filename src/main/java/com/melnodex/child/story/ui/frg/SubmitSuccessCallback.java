package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.json.JSONObject;

import lib.common.base.log.Logger;
import lib.common.core.utils.JsonUtil;

/**
 * The answer to a data plan order or activation: code 0 means the phone now has the plan and the
 * page closes; anything else shows the refusal.
 */
class SubmitSuccessCallback extends RequestCallbacks.EmptyCallback<JSONObject> {
    final FlowPkgOrderFrg fragment;
    final String phone;

    SubmitSuccessCallback(FlowPkgOrderFrg fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onResult(JSONObject response) {
        // A missing code reads as -1, so only an explicit 0 counts as success.
        if (JsonUtil.getInt(response, "code", -1) == 0) {
            // The message shows the phone number the form was sent with, not one from the
            // response.
            Logger.showShort(phone + " 包月已开通");
            // The page closes only on success; a refusal keeps the form open.
            NavigationUtils.popFragment();
        } else {
            fragment.showError(response);
        }
    }
}
