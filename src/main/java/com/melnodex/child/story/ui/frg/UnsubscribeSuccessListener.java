package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.base.network.ApiRequest2;
import com.melnodex.child.story.data.flow.FlowManager;

import org.json.JSONObject;

import lib.common.base.log.Logger;
import lib.common.core.utils.JsonUtil;

/**
 * The answer to unsubscribing the data plan: code 0 means the plan ends with the month, so the
 * page shows it as unsubscribed and the plan's state is asked anew; anything else shows the
 * refusal.
 */
class UnsubscribeSuccessListener extends ApiRequest2.SuccessCallback<JSONObject> {
    final FlowPkgStatusFrg fragment;

    UnsubscribeSuccessListener(FlowPkgStatusFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // A missing code reads as -1, and the refusal message then shows -1.
        int code = JsonUtil.getInt(response, "code", -1);
        if (code == 0) {
            Logger.showShort("退订成功");
            fragment.unsubscribeView.setText("已退订（次月生效）");
            // Dropping the listener stops a second unsubscribe from this page.
            fragment.unsubscribeView.setOnClickListener(null);
            // The plan state is checked again here, not set directly.
            FlowManager.getInstance().check();
        } else {
            // Falls back to a generic text when the response has no resMessage.
            Logger.showShort(JsonUtil.getString(response, "resMessage", "退订失败") + ",错误码:" + code);
        }
    }
}
