package com.melnodex.core.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Thread and process helpers.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** The name of this process, or null when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return no process list; then the name is unknown.
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        // The process is found by matching its pid against the running processes.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
