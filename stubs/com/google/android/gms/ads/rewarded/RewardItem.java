// Stand-in for the Google Mobile Ads SDK: there is no ad server here, so every load fails with "no fill".
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
