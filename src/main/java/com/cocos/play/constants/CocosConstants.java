/*
 * Holds message, error and server-mode constants, and picks the server base address, optionally
 * from a JSON debug config in a file on external storage. The config is loaded once and cached.
 * Debug mode holds only after initSecret is given a secret equal to the file's debug_secret.
 * getServerUrl honours the file's server_mode as soon as the file is valid, whereas
 * getVerifiedServerUrl needs the matched secret; both fall back to the online address.
 */
package com.cocos.play.constants;

import android.os.Environment;
import android.text.TextUtils;

import com.cocos.play.magic.o;

import org.json.JSONObject;

public final class CocosConstants {

    public final static String MSG_FROM_SDK = "msg_from_sdk";
    public final static String MSG_FROM_GAME = "msg_from_game";
    public final static String MSG_TO_SDK = "msg_to_sdk";
    public final static String MSG_TO_GAME = "msg_to_game";

    public final static String BACK_FROM_LOADING = "back_from_loading";
    public final static String BACK_FROM_GAME = "back_from_game";

    public final static String PLUGIN_ERROR_DOWNLOAD = "error_download_plugin";
    public final static String PLUGIN_ERROR_LOAD = "error_load_plugin";

    public final static String DOWNLOAD_ERROR_MAINTAINING = "error_maintaining";
    public final static String DOWNLOAD_ERROR_GAME_NOT_EXIST = "error_game_not_exist";
    public final static String DOWNLOAD_ERROR_ARCH_NOT_SUPPORTED = "error_arch_not_supported";
    public final static String DOWNLOAD_ERROR_INVISIBLE = "error_invisible";
    public final static String DOWNLOAD_ERROR_INCOMPATIBLE = "error_incompatible";
    public final static String DOWNLOAD_ERROR_FILE_VERIFY_WRONG = "error_file_verify_wrong";
    public final static String DOWNLOAD_ERROR_NO_SPACE_LEFT = "error_no_space_left";
    public final static String DOWNLOAD_ERROR_NETWORK_FAILED = "error_network_failed";

    private final static String MODE_ONLINE = "online";
    private final static String MODE_SANDBOX = "sandbox";
    private final static String MODE_OFFLINE = "offline";
    private final static String MODE_STAGING = "staging";

    private final static String URL_ONLINE = "http://player-api.example";
    private final static String URL_SANDBOX = "http://sandbox-api.example";
    private final static String URL_OFFLINE = "http://192.168.52.80";
    private final static String URL_STAGING = "http://staging-api.example";

    private static boolean debugSecretMatched = false;
    private static JSONObject debugConfig = null;
    private static boolean debugRealSdk = false;

    public static void initSecret(String secret) {
        // The flag is reset first, so a later call with a wrong or empty secret turns debug mode
        // off again.
        debugSecretMatched = false;

        if (isDebugFileValid()) {
            String debugSecret = getDebugConfig().optString("debug_secret");
            // A null or empty secret is rejected before comparing, so it can never enable debug
            // mode.
            if (!TextUtils.isEmpty(secret) && secret.equals(debugSecret)) {
                debugSecretMatched = true;
            }
        }
    }

    private static String getDebugFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cocosplay_debug.txt";
    }

    public static boolean isDebugFileValid() {
        // Because of the short-circuit, getDebugConfig is called here only when o.a returns true
        // for the path.
        return o.a(getDebugFilePath()) && getDebugConfig().has("debug_secret");
    }

    public static boolean isDebugMode() {
        return debugSecretMatched;
    }

    private static JSONObject getDebugConfig() {
        // Once cached, the config is never re-read, so edits to the file take effect only in a new
        // process.
        if (debugConfig == null) {
            debugConfig = o.f(getDebugFilePath());
        }
        // A null result is replaced by an empty object, which is cached too, so callers never get
        // null and has or opt lookups simply find nothing.
        if (debugConfig == null) {
            debugConfig = new JSONObject();
        }
        return debugConfig;
    }

    public static boolean getDebugRealSDKEnabled() {
        // The flag is refreshed only in debug mode; otherwise the value last stored here is
        // returned, which is false if none was stored.
        if (CocosConstants.isDebugMode()) {
            JSONObject debugConfig = CocosConstants.getDebugConfig();
            debugRealSdk = debugConfig.optBoolean("debug_real_sdk");
        }

        return debugRealSdk;
    }

    private static String getServerMode(boolean isDebug) {
        String mode = null;

        if (isDebug) {
            JSONObject debugConfig = getDebugConfig();
            mode = debugConfig.optString("server_mode");
        }

        // optString yields an empty string for a missing key, so an absent server_mode ends in
        // online mode, just like a non-debug call.
        if (TextUtils.isEmpty(mode)) {
            mode = MODE_ONLINE;
        }

        return mode;
    }

    public static String getServerUrl() {
        String mode = getServerMode(isDebugFileValid());
        return getServerUrlForMode(mode);
    }

    public static String getVerifiedServerUrl() {
        String mode = getServerMode(isDebugMode());
        return getServerUrlForMode(mode);
    }

    private static String getServerUrlForMode(String mode) {
        String url;
        // Matching is exact and case-sensitive: "staging" picks the staging address, while
        // "Staging" or any unknown value falls through to online.
        if (mode.equals(MODE_SANDBOX)) {
            url = URL_SANDBOX;
        }
        else if (mode.equals(MODE_OFFLINE)) {
            url = URL_OFFLINE;
        }
        else if (mode.equals(MODE_STAGING)) {
            url = URL_STAGING;
        }
        else {
            url = URL_ONLINE;
        }

        // The chosen constant is passed through o.g, and that result is returned.
        return o.g(url);
    }
}
