/*
 * Runs the launch splash screen: an optional delayed welcome sound, a launch counter, a main-tab
 * request whose callbacks only log, and ad setup, then a move to the phone or tablet main screen.
 * With GDPR handling on, requestConsent runs the consent update and form, and either its dismiss
 * or its failure sends MSG_GO_MAIN. Otherwise ads start at once and MSG_GO_MAIN is sent after 1500
 * ms. The handler lets only the first MSG_GO_MAIN through, and goToMain clears pending messages,
 * forwards this intent and finishes. A later launch while the main screen is still alive skips all
 * of this and hands the intent to it.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.app.FragmentActivity;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.AdSwitch;
import com.melnodex.child.story.base.network.ApiRequest;
import com.melnodex.child.story.base.network.ApiRequest2;
import com.melnodex.child.story.base.network.ApiRequestFactory;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.messagemgr.EventManager;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import network.NetworkError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SplashWithAdActivity extends FragmentActivity {
    private static final String TAG = "SplashWithAdActivity";
    /**
     * Static, so it lasts for the whole process and lets later launches forward their intent
     * instead of showing the splash again.
     */
    private static boolean mainLaunched = false;
    /**
     * Set by the first MSG_GO_MAIN handled, so later ones from the delay, the consent form or the
     * consent failure do nothing.
     */
    private boolean navigated = false;
    public boolean resumed = false;
    private MediaPlayer welcomePlayer;

    private void playWelcomeSound() {
        // The sound is on unless the preference has been set to false.
        if (!PrefUtils.getBoolean("key_welcome_sound", true)) {
            return;
        }

        // Posted 400 ms later, and it only plays when the ringer is in normal mode.
        EventManager.getInstance().postDelayed(400, new EventManager.DelayedAction() {
            @Override
            public void run() {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am == null) {
                    return;
                }
                if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    return;
                }
                try {
                    // Created with the application context; the completion listener stops and
                    // releases the player and clears the field.
                    welcomePlayer = MediaPlayer.create(getApplicationContext(),
                            R.raw.welcome);
                    if (welcomePlayer == null) {
                        return;
                    }

                    welcomePlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (null != mp) {
                                        mp.setOnCompletionListener(null);
                                        mp.stop();
                                        mp.release();
                                    }
                                    welcomePlayer = null;
                                }
                            });
                    welcomePlayer.start();
                } catch (Exception e) {
                    Logger.d(TAG, "wel-sound");
                }
            }
        });
    }

    private void fetchConfig() {
        ApiRequest request = ApiRequestFactory.getMainTab();
        // The cache, remote and error callbacks here only log what they receive.
        HttpClient.getInstance().request(request, new ApiRequest2.CacheCallback<JSONObject>() {

                    @Override
                    public void onCacheFailed() {
                        Logger.d("mainTab", "onCacheFailed()");
                    }

                    @Override
                    public void onCache(JSONObject jObj) {
                        Logger.d("mainTab", "onCache():" + jObj);
                    }
                }, false, new ApiRequest2.RemoteCallback<JSONObject>() {

                    @Override
                    public void onRemoteStart() {
                        Logger.d("mainTab", "onRemoteStart()");

                    }

                    @Override
                    public void onRemoteResult(JSONObject jObj) {
                        Logger.d("mainTab", "onRemoteResult():" + jObj);
                    }
                },
				new ApiRequest2.ErrorCallback() {
					@Override
					public void onError(NetworkError error) {
						Logger.d("mainTab", "onError():" + error.message);
					}
				});
    }

    private final int MSG_GO_MAIN = 1;

    private View adLayout;
    private ImageView topImage;
    /**
     * Slots are indexed by AD_DD_INDEX, AD_BD_INDEX and AD_GDT_INDEX and filled in onCreate.
     */
    private ViewGroup[] adLayouts = new ViewGroup[]{null, null, null};
    private int AD_DD_INDEX = 0;
    private int AD_BD_INDEX = 1;
    private int AD_GDT_INDEX = 2;
    private int[] adSlotCodes;
    private int[] adSlotIds;

    /**
     * The show argument is not read; the splash image is always shown and the ad container hidden.
     */
    private void showSplashImage(boolean show) {
        topImage.setImageResource(R.drawable.splash_top);
        topImage.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
    }

    private void goToMain() {
        if (handler != null) {
            // Removes pending MSG_GO_MAIN messages so the delayed one cannot start a second main
            // screen.
            handler.removeCallbacksAndMessages(null);
        }
        // On a tablet-size screen (values-sw600dp/bools.xml) the start opens the tablet screen.
        Intent intent = new Intent(this, getResources().getBoolean(R.bool.tablet_screen) ? TabletMainActivity.class : MainActivity.class);
        // Data, action and extras are carried over so the main screen can handle whatever started
        // the app.
        copyIntentData(intent);
        startActivity(intent);
        mainLaunched = true;
        finish();
    }

    private void copyIntentData(Intent intent) {
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    /**
     * Both consent paths can call loadAds, and getAndSet lets only the first call run
     * AdSwitch.init.
     */
    private final AtomicBoolean adRequested = new AtomicBoolean(false);

    private void requestConsent() {

        // Consent is requested with the under-age-of-consent tag set to false.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The update is asynchronous: success leads to showConsentForm, failure to
        // onConsentUpdateFailed, and both end by sending MSG_GO_MAIN.
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> SplashWithAdActivity.this.showConsentForm(consentInformation),
                error -> SplashWithAdActivity.this.onConsentUpdateFailed(error));

        Logger.d(TAG, "consentInformation.canRequestAds():" + consentInformation.canRequestAds());
        // Checked right away from stored consent, so ads can start before the update returns;
        // loadAds keeps a second call from the dismiss path harmless.
        if (consentInformation.canRequestAds()) {
            loadAds();
        }
    }

    private void loadAds() {
        if (adRequested.getAndSet(true)) {
            return;
        }
        AdSwitch.init();
    }

    /**
     * Navigates only when resumed is already true; otherwise it just sets the flag.
     */
    private void tryGoToMain() {
        if (resumed) {
            goToMain();
        } else {
            resumed = true;
        }
    }

    private void onConsentFormDismissed(ConsentInformation consentInformation, FormError formError) {
        if (formError != null) {
            Logger.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
            loadAds();
        }
        // Leaves the splash once the form is closed or was not needed, whether or not ads may be
        // requested.
        handler.sendEmptyMessage(MSG_GO_MAIN);
    }

    private void showConsentForm(ConsentInformation consentInformation) {
        // The dismiss callback also runs when no form is required.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> onConsentFormDismissed(consentInformation, formError));
    }

    private void onConsentUpdateFailed(FormError error) {
        Logger.d(TAG, "OnConsentInfoUpdateFailureListener():" +
                String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        // A failed consent update still leaves the splash, without starting ads through this path.
        handler.sendEmptyMessage(MSG_GO_MAIN);
    }

    /**
     * Built without a looper argument, so it runs on the thread that created the activity, the
     * main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GO_MAIN) {
                if (navigated) {
                    return;
                }
                navigated = true;
                goToMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A repeat launch forwards its intent to the live main screen and closes at once, skipping
        // the sound, config and ads.
        if (mainLaunched && MainActivity.Instance != null) {
            if (MainActivity.Instance != null) {
                MainActivity.Instance.handleIntent(getIntent());
            }
            finish();
            return;
        }

        playWelcomeSound();

        setContentView(R.layout.activity_ad_initiate);

        AppConfig.init(this);

        NetworkStateUtil.register();

        // Counts launches that reach the splash; repeat launches forwarded above are not counted.
        int startTimes = PrefUtils.getInt("key_start_app_times", 0);
        PrefUtils.putInt("key_start_app_times", startTimes + 1);

        topImage = findViewById(R.id.image_top);
        adLayout = findViewById(R.id.ad_layout);
        adLayouts[AD_DD_INDEX] = (RelativeLayout) findViewById(R.id.ad_layout_dd);
        adLayouts[AD_BD_INDEX] = (FrameLayout) findViewById(R.id.ad_layout_bd);
        adLayouts[AD_GDT_INDEX] = (FrameLayout) findViewById(R.id.ad_layout_gdt);

        showSplashImage(true);

        if (AdSwitch.IS_OPEN_GDPR) {
            requestConsent();
        } else {
            AdSwitch.init();
            // Without GDPR handling the splash stays for a fixed 1500 ms.
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 1500);
        }

        fetchConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages so a destroyed splash never starts the main screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the splash can only be left through goToMain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // goToMain runs from here only when resumed is already true as onResume begins.
        if (resumed) {
            tryGoToMain();
        }
        resumed = true;
    }

}
