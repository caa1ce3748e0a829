// Stand-in for the Firebase Cloud Messaging token request (an outside service): no token is requested.
package com.brilabex.aura.helpers;

import android.app.Activity;

public class FcmHelper {
	public static void requestToken(Activity activity) {}
}
