package lib.common.app.util;

import com.melnodex.base.AppContext;

import lib.common.core.callback.Callback;

/**
 * Runs a task only in the app of the given package name.
 */
public final class AppTaskRunner {

    private AppTaskRunner() {
    }

    /** Calls task (with the package name) when this app is packageName. */
    public static void run(String packageName, Callback<Object> task) {
        // A null packageName throws NullPointerException here.
        if (packageName.equals(AppContext.getContext().getPackageName())) {
            // The task gets the package name and null as its second argument.
            task.call(packageName, null);
        }
    }
}
