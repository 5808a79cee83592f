package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.child.story.base.analysis.AnalysisMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a permission the user denied, with the place that asked for it.
 */
public class PermissionStats {

    public static void onDenied(Context context, String permission, String from) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("permission", permission);
            obj.put("from", from);
            // Always 0: only denials are reported here.
            obj.put("granted", 0);
        } catch (JSONException e) {
            // When the object cannot be built, nothing is logged.
            return;
        }
        AnalysisMgr.logPermission(obj);
    }
}
