// Stand-in for the Huawei HMS sign-in agent: no HMS core on this device, so sign-in answers with an error code.
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    void onResult(int retCode, SignInHuaweiId result);
}
