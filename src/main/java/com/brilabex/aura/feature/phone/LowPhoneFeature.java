package com.brilabex.aura.feature.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls asked for by the engine; a call refused for want of permission is retried once the
 * permission is granted.
 */
public class LowPhoneFeature {
	private final Context mContext;
	private String mPendingNumber;

	public LowPhoneFeature(Context context) {
		mContext = context;
	}

	public void call(String number) {
		// Stored first and cleared only once the call has started, so a refused call stays pending
		// for retryCall.
		mPendingNumber = number;
		try {
			mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			mPendingNumber = null;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void retryCall() {
		// Does nothing when no call is pending.
		if (mPendingNumber != null)
			call(mPendingNumber);
	}
}
