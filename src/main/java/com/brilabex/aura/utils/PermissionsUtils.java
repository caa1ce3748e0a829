package com.brilabex.aura.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Utility class for Marshmallow (API 23+) Runtime Permissions management
 */
public class PermissionsUtils {

	public static final int RC_ALL = 0;
	public static final int RC_STARTUP = 1;
	public static final int RC_PHONECALL = 2;

	// all the permissions we may ever need in our app
	static final String[] ALL_PERMISSIONS = {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_PHONE_STATE,
		android.Manifest.permission.CAMERA,
		android.Manifest.permission.CALL_PHONE,
	};

	// all the permissions that are required at startup
	static final String[] STARTUP_PERMISSIONS = {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_PHONE_STATE,
	};
    static final String[] MINIMAL_PERMISSIONS = {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

	private PermissionsUtils() {}

    /**
     * Ask for all permissions, may show permission request dialogs on Marshmallow
     * @return Whether we asked for permissions, returns 0 if no permissions were asked for
     */
	public static int requestAllPermissions(Activity activity) {
		return requestPermissions(ALL_PERMISSIONS, activity, RC_ALL);
	}

	/**
	 * Ask for permissions required at startup, may show permission request dialogs on Marshmallow
	 * @return Whether we asked for permissions, returns 0 if no permissions were asked for
	 */
	public static int requestStartupPermissions(Activity activity) {
		return requestPermissions(STARTUP_PERMISSIONS, activity, RC_STARTUP);
	}

    /**
     * Ask for some absolutely necessary permissions, may show permission request dialogs on Marshmallow
     * @return Whether we asked for permissions, returns 0 if no permissions were asked for
     */
    public static int requestMinimalPermissions(Activity activity) {
        // Shares RC_STARTUP, so the result callback cannot tell a minimal request from a startup
        // request.
        return requestPermissions(MINIMAL_PERMISSIONS, activity, RC_STARTUP);
    }

	/**
	 * Ask for permissions in permissions array
	 * @return Whether we asked for permissions, returns 0 if no permissions were asked for
	 */
	public static int requestPermissions(String[] permissions, Activity activity, int requestCode) {
		// Below API 23 nothing is checked or requested, and the result is always 0.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
			return 0; // permissions not required on these devices

		ArrayList<String> notGrantedPermissions = new ArrayList<>();
		// create a list of permissions we don't have
		for (String permission: permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) == android.content.pm.PackageManager.PERMISSION_DENIED) {
				notGrantedPermissions.add(permission);
			}
		}

		if (notGrantedPermissions.size() > 0) {
			// The request runs asynchronously. The answer arrives later in the activity's
			// permission result callback, tagged with requestCode, so -1 means only "asked", not
			// "refused".
			ActivityCompat.requestPermissions(activity, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), requestCode);
			return -1; // some permissions were not granted
		}
		return 0; // no permissions were denied
	}

	/**
	 * Do we have all the permissions required at startup?
	 * @return 0 if all are granted, -1 otherwise
	 */
	public static int checkStartupPermissions(Context context) {
		// Only checks and never shows a dialog. There is no SDK guard because ContextCompat
		// handles older versions. Stops at the first denied permission.
		for (String permission: STARTUP_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_DENIED) {
				return -1;
			}
		}
		return 0;
	}
}
