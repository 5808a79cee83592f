package com.melnodex.child.story.data.parser2;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.share.ShareHelper;

public class UrlSchemeHandler {
    public static boolean handle(String url, UrlCallback callback) {
        if (!url.startsWith("ddip://")) {
            return false;
        }
        int firstIdx = url.indexOf("//");
        int pathIdx = url.indexOf("/", firstIdx + 2);
        int keyStartIdx = pathIdx + 1;
        String key = "";
        String json = "";
        int endIdx = url.indexOf("?", keyStartIdx);
        // 缺少路径段时不回调，但仍视为已处理
        if ((firstIdx == -1) || (pathIdx == -1)) {
            return true;
        }
        try {
            if (endIdx == -1) {
                key = url.substring(keyStartIdx);
            } else {
                key = url.substring(keyStartIdx, endIdx);
            }
        } catch (Exception e) {
            return false;
        }
        // A value is read only when the key is non-empty and both "?" and "=" appear. It starts
        // after the first "=" in the whole link, so any later "&name=value" pairs become part of
        // it.
        if (!StringUtils.isEmpty(key) && (-1 != endIdx) && (url.indexOf("=") != -1)) {
            int start = url.indexOf("=") + 1;
            String jsonTemp = url.substring(start);
            try {
                // URLDecoder turns "+" into a space. Only UnsupportedEncodingException is caught
                // here, so the IllegalArgumentException it throws for a bad percent escape reaches
                // the caller.
                json = URLDecoder.decode(jsonTemp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        if (callback != null) {
            callback.onSchemeParam(key, json);
        }

        // This runs whether or not a callback was given.
        sendUmengEvent(key, json);
        return true;
    }

    /**
     * Reads the value as a JSON object with an "id". A non-empty "arg" string wins. Otherwise an
     * "args" object becomes a string map. With neither, only the id is sent.
     */
    private static void sendUmengEvent(String key, String json) {
        if (!TextUtils.equals("umevent", key)) {
            return;
        }

        try {
            // An empty value, as when the link had no "=", makes this throw JSONException, which
            // is printed and ends the method.
            JSONObject jsonObject = new JSONObject(json);
            String id = JsonUtil.getStringValue(jsonObject, "id");
            String arg = JsonUtil.getStringValue(jsonObject, "arg");
            if (TextUtils.isEmpty(id)) {
                return;
            }

            if (!TextUtils.isEmpty(arg)) {
                ShareHelper.onEventWithLabel(id, arg);
            } else {
                JSONObject args = JsonUtil.getJSONObject(jsonObject, "args");
                if (args == null) {
                    ShareHelper.onEvent(id);
                } else {
                    // Each key of "args" is copied with its value read through getString.
                    Map<String, String> map = new HashMap<>();
                    Iterator<String> iterator = args.keys();
                    while (iterator.hasNext()) {
                        String argKey = iterator.next().toString();
                        map.put(argKey, args.getString(argKey));
                    }
                    ShareHelper.onEventWithMap(id, map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the path key and the decoded value. The value is an empty string when the link
     * carries none.
     */
    public interface UrlCallback {
        void onSchemeParam(String key, String value);
    }
}
