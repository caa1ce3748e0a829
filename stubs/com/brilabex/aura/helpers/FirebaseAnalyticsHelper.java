// Stand-in for the Firebase analytics set-up (an outside service): nothing to set up.
package com.brilabex.aura.helpers;

import android.app.Activity;

public class FirebaseAnalyticsHelper {
	public static void init(Activity activity) {}
}
