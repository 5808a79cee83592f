/*
 * Holds audio feature switches in one lazily created shared instance whose public fields callers
 * read and write directly. The query methods mostly return those fields, and the device checks
 * compare brand, manufacturer and model values from SystemDevice together with the SDK level.
 */
package com.gallavia.ksing.bean;

import android.os.Build;
import android.text.TextUtils;

import lib.common.base.log.Logger;

public class OpenSLConfig {

    private static final String TAG = OpenSLConfig.class.getSimpleName();
    private static OpenSLConfig instance = null;

    public boolean useOpenSL = true;
    public boolean useEcho = true;
    public boolean useEchoEffect = true;
    public boolean useAutoDelay = true;
    public long mDelay = 0;
    public int mSupportOriginal = -1;

    public static OpenSLConfig getInstance() {
        // The instance is created on the first call and reused afterwards; all fields start with
        // the defaults declared above.
        if (instance == null) {
            instance = new OpenSLConfig();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                instance.useOpenSL = true;
            }
        }

        return instance;
    }

    /**
     * 检查openSL支持情况
     */
    public boolean isSupport() {
        return useOpenSL;
    }

    public boolean hasSetSamsungLowLatency() {
        return true;
    }

    public boolean isSamsungLowLatency() {
        return true;
    }

    public void setSamsungLowLatency(boolean enable) {

    }

    public boolean isSamsung() {
        return (SystemDevice.getInstance().BRAND.equalsIgnoreCase("samsung") || SystemDevice.getInstance().MANUFACTURER.equalsIgnoreCase("samsung")) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public boolean isNormalOpensl() {

        Logger.log(TAG, "brand: " + SystemDevice.getInstance().BRAND);
        // isSamsungLowLatency returns true, so this method returns false here, and the brand
        // checks below are reached only if that changes.
        if (isSamsungLowLatency()) {
            return false;
        }
        if ((SystemDevice.getInstance().BRAND.equalsIgnoreCase("samsung")
                || SystemDevice.getInstance().MANUFACTURER.equalsIgnoreCase("samsung")) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else if (SystemDevice.getInstance().BRAND.equalsIgnoreCase("vivo")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportEcho() {
        return useEcho;
    }

    public boolean isUserSetEcho() {
        return useEcho;
    }

    public boolean isSupportEchoEffect() {
        return useEchoEffect;
    }

    public long getDelay(long test) {
        // With useAutoDelay on, the caller's value passes through, e.g. getDelay(120) returns 120;
        // with it off, the stored mDelay is returned and the argument is ignored.
        if (useAutoDelay) {
            return test;
        } else {
            return mDelay;
        }
    }

    public int getSupportOriginal() {
        return mSupportOriginal;
    }

    public boolean isUseVoiceRecogntion() {
        // Matching is by lowercased prefix, so a model such as "OPPO R9s Plus" also returns true;
        // an empty or null model returns false.
        if (!TextUtils.isEmpty(SystemDevice.getInstance().MODEL)) {
            String model = SystemDevice.getInstance().MODEL.toLowerCase();
            Logger.log(TAG, "use vr: " + model);
            if (model.startsWith("oppo r9s") || model.startsWith("oppo a57")) {
                return true;
            }
        }
        return false;
    }
}
