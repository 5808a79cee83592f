/*
 * Logger is a static front over android.util.Log with several names for each level: d, debug and
 * print go to debug; i, info and log go to info; verbose and trace go to verbose; warn goes to
 * warn; e, error and logException go to error. Methods without a tag use DEFAULT_TAG. The show
 * methods hand the text to ToastUtil instead of the log.
 */
package lib.common.base.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melnodex.base.utils.ToastUtil;

/**
 * Log output through android.util.Log under the caller's tag; show and showShort put the text
 * in a toast.
 */
public final class Logger {

    /**
     * Tag used by log(String), trace(), logException(Throwable) and the two resume methods.
     */
    private static final String DEFAULT_TAG = "Logger";

    private static Context context = null;

    private Logger() {
    }

    public static void init(Context ctx) {
        // Keeps the application context, not the caller's Activity or Service, so a short-lived
        // component is not held in this static field; a null ctx throws here.
        context = ctx.getApplicationContext();
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null"; this matters because Log rejects a
        // null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /** Logs the calling method's name. */
    public static void trace() {
        // getStackTrace includes the stack-walking frames, so the frame read is a few entries
        // down.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Index 3 is the frame that gets logged; a stack of three or fewer frames logs the plain
        // word "trace" instead.
        Log.v(DEFAULT_TAG, st.length > 3 ? st[3].toString() : "trace");
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        // Passing the throwable as the third argument makes Log append its stack trace after the
        // toString line.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        Log.e(DEFAULT_TAG, String.valueOf(e), e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logResume(Activity activity) {
        // Only the simple class name is logged, so two activities with the same name in different
        // packages look alike.
        Log.d(DEFAULT_TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPageResume(Activity activity) {
        Log.d(DEFAULT_TAG, "page resume " + activity.getClass().getSimpleName());
    }

    public static void show(String msg) {
        ToastUtil.show(msg);
    }

    public static void showShort(String msg) {
        ToastUtil.showShort(msg);
    }
}
