package com.melnodex.child.story.data.flow;

import com.melnodex.base.utils.SimUtils;
import com.melnodex.child.story.base.network.ApiRequest2;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.HttpClient;

import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

/**
 * The data plan (the operator's monthly flow package) of this phone, as the operator's server last
 * answered: whether the phone has the plan, the check state (199: unsubscribed, the plan stays in
 * force until the month ends) and whether this month's use is over the plan's limit. The app asks
 * at its start; until the answer comes the phone has no plan.
 */
public class FlowManager {
    private static final FlowManager instance = new FlowManager();

    /**
     * These defaults mean "no plan" until the first answer arrives; volatile makes the callback's
     * writes visible to readers on other threads.
     */
    private volatile boolean subscribed = false;
    private volatile int checkResult = -1;
    private volatile boolean overLimit = false;

    public static FlowManager getInstance() {
        return instance;
    }

    /** Asks the operator's server for the phone's plan; a failed request keeps what was known. */
    public void check() {
        // The failure callback is null, so an error leaves all three fields as they were.
        HttpClient.getInstance().send(ApiRequestFactory.flowStatus(getOperatorType()), new ApiRequest2.SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only code 0 counts as subscribed; a missing "code" reads as -1.
                subscribed = JsonUtil.getInt(data, "code", -1) == 0;
                // A missing "status" gives -1, the same value as before any answer.
                checkResult = JsonUtil.getInt(data, "status", -1);
                // Only exactly 1 means over the limit; a missing "overlimit" reads as 0.
                overLimit = JsonUtil.getInt(data, "overlimit", 0) == 1;
            }
        }, null);
    }

    /** The operator of the phone's SIM, which the data plan requests name. */
    public SimUtils.OperatorType getOperatorType() {
        return SimUtils.getOperatorType();
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public boolean isOverLimit() {
        return overLimit;
    }
}
