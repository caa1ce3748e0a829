// Stand-in for the Facebook SDK's app activation (an outside service): nothing is reported.
package com.brilabex.aura.helpers;

import android.app.Application;

public class FacebookHelper {
	public static void activateApp(Application application) {}
}
