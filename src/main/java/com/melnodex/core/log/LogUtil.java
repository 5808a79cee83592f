package com.melnodex.core.log;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.melnodex.base.AppContext;
import com.melnodex.child.story.R;

/**
 * Log output through android.util.Log, and the playback notification: noti is the one
 * notification the play service shows, its content view holding the play/pause button.
 */
public final class LogUtil {

    private static final String CHANNEL_ID = "play";

    /**
     * Each build replaces this notification.
     */
    public static Notification noti = null;

    private static String currentInfo = "";

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into "null", so logging a null message does not throw.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        // The message is the exception's toString; the stack trace is logged with it.
        Log.e(tag, String.valueOf(e), e);
    }

    /** The text of the item now playing; shown by the next notification built. */
    public static void setCurrentInfo(String info) {
        currentInfo = info == null ? "" : info;
    }

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. The channel is created once, when missing, and low
        // importance makes no sound.
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放", NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }

    /** Builds the playback notification (info, or the current item's text when null) and keeps it in noti. */
    public static Notification buildNotification(String info) {
        Context context = AppContext.getContext();
        // Only null falls back to the current text; an empty string is shown as it is.
        String text = info == null ? currentInfo : info;
        // The content views are built fresh from the layout each time.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_play);
        // From Android O a notification needs a channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(text)
                .setContent(views)
                .setOngoing(true);
        noti = builder.build();
        return noti;
    }
}
