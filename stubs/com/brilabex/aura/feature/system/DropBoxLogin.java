// Stand-in for the SDK's Dropbox login (an outside service): only the app key that callback URLs name; none is set.
package com.brilabex.aura.feature.system;

public class DropBoxLogin {
	public static String mStrAppKey;
}
