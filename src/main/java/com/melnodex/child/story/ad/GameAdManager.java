package com.melnodex.child.story.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melnodex.child.story.App;
import com.melnodex.child.story.share.ShareHelper;

import lib.common.base.log.Logger;

/**
 * Reward ads for games. The game process asks through GameService whether one is ready and asks
 * for it to be shown over the main screen. Nothing is loaded or shown while ads are switched off.
 */
public class GameAdManager {
    /**
     * Only one instance exists; it is created lazily under the class lock.
     */
    private static final String TAG = "GameAdManager";
    private static GameAdManager instance;

    /**
     * Loading and showing are posted to the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedAd rewardAd;
    private String loadedPosId;
    /**
     * Set while a load is in flight. Any request that arrives meanwhile is dropped, not queued.
     */
    private boolean loading;

    public static synchronized GameAdManager getInstance() {
        if (instance == null) {
            instance = new GameAdManager();
        }
        return instance;
    }

    public boolean hasRewardAd() {
        return AdSwitch.isEnabled() && rewardAd != null;
    }

    /**
     * Called from a binder thread; the ad is loaded and shown on the main thread. Without a loaded
     * ad for posId one is requested and shown when it arrives.
     */
    public void showAd(final Activity activity, final String posId, final int catId, final int startPosition) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!AdSwitch.isEnabled() || activity == null || activity.isFinishing()) {
                    return;
                }
                // A cached ad is used only if it was loaded for the same posId. Any other posId
                // starts a new load.
                if (rewardAd != null && posId != null && posId.equals(loadedPosId)) {
                    show(activity, catId, startPosition);
                } else {
                    load(activity, posId, catId, startPosition);
                }
            }
        });
    }

    private void load(final Activity activity, final String posId, final int catId, final int startPosition) {
        // Only one load runs at a time, even if a different posId is asked for.
        if (loading) {
            return;
        }
        loading = true;
        RewardedAd.load(App.getContext(), posId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loading = false;
                rewardAd = ad;
                loadedPosId = posId;
                // If the activity has gone, the ad stays cached. The next request for this posId
                // can then use it.
                if (!activity.isFinishing()) {
                    show(activity, catId, startPosition);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                Logger.d(TAG, "reward ad failed: " + error.getMessage());
            }
        });
    }

    private void show(Activity activity, final int catId, final int startPosition) {
        // The field is cleared before showing, so a second request loads a new ad instead of
        // reusing this one.
        RewardedAd ad = rewardAd;
        // An ad is shown once.
        rewardAd = null;
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem item) {
                // The label joins catId and startPosition, so 12 and 3 give "12_3".
                ShareHelper.onEventWithLabel("game_reward", catId + "_" + startPosition);
            }
        });
    }
}
