/*
 * Sends statistics events and user properties only to the Android log, under the tag
 * "ShareHelper". Routes content shares, web shares without a platform, and option-based shares
 * through shareText, which opens a plain-text ACTION_SEND chooser. shareWeb with a platform
 * instead builds a web card from AppConfig.SHARE_CONF and sends it through Umeng's ShareAction.
 * Each share logs an event first, with the caller's source as its label.
 */
package com.melnodex.child.story.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.ShareConfig;
import com.melnodex.child.story.data.CommonBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * Statistics events and sharing. Events are written to the log; sharing hands the text (title,
 * description and link) to the system share sheet.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    public static void onEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    /**
     * Forwards to onEventWithMap, so both map forms write the same log line.
     */
    public static void onEvent(String eventId, Map<String, String> map) {
        onEventWithMap(eventId, map);
    }

    public static void onEventWithLabel(String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEventWithKeyValue(String eventId, String key, String value) {
        Log.d(TAG, "event " + eventId + " " + key + "=" + value);
    }

    public static void onEventWithMap(String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }

    /**
     * Records a user property.
     */
    public static void save(String key, String value) {
        // Only writes a debug log line; nothing is kept.
        Log.d(TAG, "property " + key + "=" + value);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void shareContent(Activity activity, CommonBean bean, CommonBean parent, String from, int type) {
        // A null bean ends the call before anything is logged or shown.
        if (bean == null) {
            return;
        }
        onEventWithLabel("share_content", from);
        // The parent's title wins when it is non-empty: parent "Album A" with bean "Ep 3" gives
        // subject "Album A" and text "Album A\nEp 3"; with no parent both lines are "Ep 3".
        String title = parent != null && !TextUtils.isEmpty(parent.title) ? parent.title : bean.title;
        shareText(activity, title, bean.title, null);
    }

    public static void shareCommonBean(Activity activity, CommonBean bean, String from) {
        shareContent(activity, bean, null, from, 0);
    }

    /**
     * Shares the app as the server's config gives it: to the platform given, or to the share sheet
     * when none is.
     */
    public static void shareWeb(Activity activity, SHARE_MEDIA media, String from) {
        onEventWithLabel("share_web", from);
        ShareConfig conf = AppConfig.SHARE_CONF;
        // With no platform, the config's title, description and link go to the text share sheet;
        // shareWithConfig always takes this path because it passes null.
        if (media == null) {
            shareText(activity, conf.getTitle(), conf.getDesc(), conf.getLink());
            return;
        }
        // With a platform, the config's link becomes a web card that goes straight to that
        // platform without the chooser.
        UMWeb web = new UMWeb(conf.getLink());
        web.setTitle(conf.getTitle());
        web.setDescription(conf.getDesc());
        new ShareAction(activity).setPlatform(media).withMedia(web).share();
    }

    public static void shareWithConfig(Activity activity, String from) {
        shareWeb(activity, null, from);
    }

    public static void shareWebWithOptions(Activity activity, String title, String desc, String imgUrl, String link,
                                           String tag, int strategy, SHARE_MEDIA media) {
        // Logs under the same "share_web" id as shareWeb, labelled with the tag, then shares
        // title, description and link as text.
        onEventWithLabel("share_web", tag);
        shareText(activity, title, desc, link);
    }

    public static void shareWebDefault(Activity activity, String title, String desc, String imgUrl, String link, String tag) {
        shareWebWithOptions(activity, title, desc, imgUrl, link, tag, 0, null);
    }

    /**
     * The share sheet returns nothing that needs handling.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    private static void shareText(Activity activity, String title, String desc, String link) {
        // Without an activity there is nothing to start the chooser from, so nothing happens.
        if (activity == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Joins the non-empty parts in the order title, description, link: title "T", empty
        // description and link "L" give "T\nL".
        for (String s : new String[]{title, desc, link}) {
            if (!TextUtils.isEmpty(s)) {
                // A newline goes only between parts, so the text never starts with a blank line.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(s);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // Wrapping in createChooser makes the system show the app picker, with the title as its
        // heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
