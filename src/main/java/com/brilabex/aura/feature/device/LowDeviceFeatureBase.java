/*
 * Fills in LowDeviceFeature's device queries with plain Android calls: build fields, the default
 * locale, the Android ID, a stored FCM token and the SIM country. A missing vibrator or telephony
 * manager turns into a no-op or an empty string instead of an error.
 */
package com.brilabex.aura.feature.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brilabex.aura.BrilabexConsts;
import com.brilabex.aura.BrilabexMain;

import java.util.Locale;

class LowDeviceFeatureBase extends LowDeviceFeature {
	LowDeviceFeatureBase(Context context) {
		super(context);
	}

	@Override
	public void vibrate(long timeInMilisec) {
		if (mVibrator != null)
			mVibrator.vibrate(timeInMilisec);
	}

	@Override
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	@Override
	public String getModel() {
		return Build.MODEL;
	}

	@Override
	public String getLocale() {
		return Locale.getDefault().toString();
	}

	@Override
	public String getId(String prefix) {
		// The prefix is joined as text, e.g. prefix "dev-" and ID "abc123" give "dev-abc123".
		return prefix + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getFcmToken() {
		// Empty string until a token has been stored under PREF_FCM_TOKEN in the default
		// preferences.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(BrilabexConsts.PREF_FCM_TOKEN, "");
	}

	@Override
	public String getSimCountryIso() {
		return mTelephonyManager == null ? "" : mTelephonyManager.getSimCountryIso();
	}

	@Override
	public boolean getFeature(boolean useSdl, int featureId) {
		// With useSdl set and an SDL service present, every feature is reported absent before
		// featureId is looked at.
		if (useSdl && BrilabexMain.getSdlService() != null)
			return false;
		switch (featureId) {
			case FEATURE_WEBVIEW:
				return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
			case FEATURE_KEYBOARD:
				return mContext.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
			default:
				return false;
		}
	}
}
