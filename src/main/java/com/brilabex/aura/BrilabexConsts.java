/*
 * Shared constants: a handler message code, a request code for a settings check, a set of RESULT_
 * integer codes, intent action names, preference keys and a path name.
 */
package com.brilabex.aura;

public class BrilabexConsts {
	public static final int MESSAGE_GPS = 310;

	public static final int REQUEST_CHECK_SETTINGS = 1001;

	/**
	 * The RESULT_ codes are distinct from each other and from 310 and 1001, so one handler can
	 * switch on any of them; keep new values unique.
	 */
	public final static int RESULT_SETTINGS = 211;
	public final static int RESULT_GALLERY = 215;
	public final static int RESULT_CAMERA = 216;
	public final static int RESULT_CALL = 220;
	public final static int RESULT_EMAIL = 221;
	public final static int RESULT_DOWNLOADER = 222;
	public final static int RESULT_FACEBOOK = 223;
	public final static int RESULT_DB_APP = 224;
	public final static int RESULT_DB_WEB = 225;
	public final static int RESULT_WEBVIEW = 226;
	public final static int RESULT_PERMISSIONS = 227;
	public final static String DropBoxUrlPattern = "db-";
	/**
	 * Android matches intent actions as exact strings, so changing one of these values changes
	 * what every sender and intent filter using it must carry.
	 */
	public static final String INTENT_ACTION_GPS_CLOSED = "com.brilabex.intent.action.closedGps";
	public static final String INTENT_ACTION_FINISH = "com.brilabex.intent.action.finish";
	public static final String INTENT_ACTION_MINIMIZE = "com.brilabex.intent.action.minimize_local";
	public static final String INTENT_ACTION_MINIMIZE_REMOTE = "com.brilabex.intent.action.minimize_remote";
	public static final String INTENT_ACTION_NO_DIR = "com.brilabex.intent.action.noDir";
	public static final String INTENT_ACTION_NO_SDCARD = "com.brilabex.intent.action.noSdcard";
	public static final String INTENT_ACTION_NOT_WRITABLE = "com.brilabex.intent.action.notWritable";
	public static final String INTENT_ACTION_AURA_NOT_LOADED = "com.brilabex.intent.action.auraNotLoaded";
	public static final String INTENT_ACTION_SERVICE_DESTROYED = "com.brilabex.intent.action.onDestroy";
	public static final String INTENT_ACTION_APP_STARTED = "com.brilabex.intent.action.app_started";
	public static final String INTENT_ACTION_ECO_DRIVING = "com.brilabex.intent.action.ECO_DRIVING";

	/**
	 * Key strings for stored preferences; renaming one leaves values already saved under the old
	 * key unread.
	 */
	public static final String PREF_FCM_TOKEN = "pref.fcm_token";
	public static final String PREF_PUSH_ROUTE_NOTIFICATION_ID = "pref.push_route_notif_id";
	public static final String RESMIN_PATH = "resmin";
}
