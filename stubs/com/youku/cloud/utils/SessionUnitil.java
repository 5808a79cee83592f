// Stand-in for the Youku cloud player SDK's play session id (com.youku.cloud.utils.SessionUnitil).
package com.youku.cloud.utils;

import java.util.UUID;

public class SessionUnitil {

    public static String playEvent_session;

    /** A new session id. */
    public static String creatSession() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
