// Stand-in for the Orange remote config SDK (com.taobao.orange.OrangeConfig): no config server is
// reached, so every key reads as the caller's default.
package com.taobao.orange;

public class OrangeConfig {

    private static final OrangeConfig instance = new OrangeConfig();

    public static OrangeConfig getInstance() {
        return instance;
    }

    /**
     * Always the default in this stub; Orange's SDK returns the value held for the key when it has
     * one.
     */
    public String getConfig(String namespace, String key, String defaultValue) {
        return defaultValue;
    }
}
