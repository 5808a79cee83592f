// Stand-in for the Alipay SDK: there is no payment service here, so every payment answers
// unpaid ("6001", not completed). Only a test may set another answer, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String NOT_COMPLETED = "6001";
    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments answer; null restores "not completed". */
    public static void setResultForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * orderInfo and showLoading are ignored, unlike in the Alipay SDK.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = testResultStatus != null ? testResultStatus : NOT_COMPLETED;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", NOT_COMPLETED.equals(status) ? "用户中途取消" : "");
        return result;
    }
}
