// Stand-in for the Baidu ad SDK: there is no ad server here, so every load answers "no ad".
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onADLoaded();
    void onAdPresent();
    void onAdDismissed();
    void onAdFailed(String reason);
    void onAdClick();
    void onLpClosed();
}
