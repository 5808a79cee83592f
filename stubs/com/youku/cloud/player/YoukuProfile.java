// Stand-in for the Youku cloud player SDK: its constants (no Youku service is reached here).
package com.youku.cloud.player;

/** The app's registration with the Youku cloud; the app sets it, empty until then. */
public final class YoukuProfile {
    public static String CLIENT_ID = "";
    public static String CLIENT_SECRET = "";
    public static String PID = "";
}
