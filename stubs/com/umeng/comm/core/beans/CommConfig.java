// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.beans;

/** The community settings of this app, with the user logged in (or null). */
public class CommConfig {
    private static final CommConfig CONFIG = new CommConfig();

    public CommUser loginedUser;

    public static CommConfig getConfig() {
        return CONFIG;
    }
}
