package com.brilabex.aura.feature.common;

import android.content.Context;
import android.content.Intent;

import com.brilabex.aura.BrilabexMain;

/**
 * Turns an intent (geo:, google.navigation:, maps links, shared text, the SDK's own scheme) into
 * the engine's URL and hands it to the engine.
 */
public class LowCommonFeature {
	private final Context mContext;

	public LowCommonFeature(Context context) {
		mContext = context;
	}

	/** Returns whether the intent carried a URL for the engine. */
	public boolean handleIntent(Intent intent) {
		if (intent == null)
			return false;
		String url = new CustomUrlParser(intent, mContext).process();
		// Without an engine instance, the URL is dropped rather than kept, and the caller sees
		// false.
		if (url == null || !BrilabexMain.exists())
			return false;
		BrilabexMain.getInstance().OpenUrl(url);
		return true;
	}
}
