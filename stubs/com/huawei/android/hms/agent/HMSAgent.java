// Stand-in for the Huawei HMS sign-in agent: no HMS core on this device, so sign-in answers with an error code.
package com.huawei.android.hms.agent;

import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.hwid.handler.SignInHandler;

public final class HMSAgent {
    /** HMS core is not installed. */
    public static final int AGENT_ERROR_NO_HMS = -1005;

    public static final class Hwid {
        /**
         * Always answers AGENT_ERROR_NO_HMS; forceLogin is ignored.
         */
        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(AGENT_ERROR_NO_HMS, null);
                }
            });
        }
    }
}
