// Stand-in for the Baidu ad SDK: there is no ad server here, so every load answers "no ad".
package com.baidu.mobads.sdk.api;

public interface AdViewListener {
    void onAdReady();
    void onAdFailed(String reason);
    void onAdClose();
}
