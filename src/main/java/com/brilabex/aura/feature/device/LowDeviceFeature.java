/*
 * Abstract base for device facts and actions: vibration, manufacturer, model, locale, ids, push
 * token, SIM country and feature checks. createInstance always returns a LowDeviceFeatureBase. The
 * context constructor fetches the vibrator and telephony services once for subclasses; the
 * no-argument one leaves those and the context null.
 */
package com.brilabex.aura.feature.device;

import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

public abstract class LowDeviceFeature {
    public static final int FEATURE_WEBVIEW = 100;
    public static final int FEATURE_KEYBOARD = 101;
    protected Context mContext;

    protected TelephonyManager mTelephonyManager;
    protected Vibrator mVibrator;

    protected LowDeviceFeature()
    {

    }

    protected LowDeviceFeature(Context context)
    {
        // The context must be non-null, because the next line dereferences it.
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static LowDeviceFeature createInstance(Context context) {
        return new LowDeviceFeatureBase(context);
    }

    public abstract void vibrate(long timeInMilisec);
    public abstract String getManufacturer();
    public abstract String getModel();
    public abstract String getLocale();
    public abstract String getId(String prefix);
    public abstract String getFcmToken();
    public abstract String getSimCountryIso();
    public abstract boolean getFeature(boolean useSdl, int featureId);
}
