// Stand-in for the Youku cloud player SDK's custom info callback (com.youku.cloud.utils).
package com.youku.cloud.utils;

import com.youku.cloud.module.CustomInfo;

public interface IPlayerCustomCallback {

    void onSuccess(CustomInfo info);

    void onFailed();
}
