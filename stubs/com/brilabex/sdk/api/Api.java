// Stand-in for the navigation SDK's native API library (libApplicationAPI): no engine behind it. It keeps the
// callback the service hands in, passes engine events to it, and takes every call, keeping the last call with
// its arguments and the POIs and options it was given, so that the Java side can read them back.
package com.brilabex.sdk.api;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.sdk.api.exception.GeneralException;
import com.brilabex.sdk.api.exception.InvalidLocationException;
import com.brilabex.sdk.api.model.Options;
import com.brilabex.sdk.api.model.Poi;
import com.brilabex.sdk.api.model.PoiCategory;
import com.brilabex.sdk.api.model.PoiOnRoute;
import com.brilabex.sdk.api.model.Position;

import java.util.ArrayList;
import java.util.List;

public class Api {
	private static ApiCallback sCallback;
	public static volatile String lastCall;
	public static volatile Object[] lastArgs;
	public static String options;
	public static final List<Poi> pois = new ArrayList<>();

	private static void take(String call, Object... args) {
		lastCall = call;
		lastArgs = args;
	}

	/** Hands an engine event to the callback that the service set. */
	public static void sendEvent(int event, String data) {
		ApiCallback callback = sCallback;
		if (callback != null)
			callback.onEvent(event, data);
	}

	public static void endApplication(int exitCode) {
		take("endApplication", exitCode);
		if (BrilabexMain.exists())
			BrilabexMain.getInstance().Quit(false);
	}

	static void nInitJavaObjects(ApiCallback callback) { sCallback = callback; }
	static int nInitApi(String libPath, boolean debug) { return 1; }
	static void nCloseApi() { sCallback = null; }

	static void nOnMenuCommand(int idMenuMain, int idMenu, boolean show, int type) throws GeneralException {
		take("nOnMenuCommand", idMenuMain, idMenu, show, type);
	}

	static void nTripStart(String provider, int period, int flags) throws GeneralException {
		take("nTripStart", provider, period, flags);
	}

	static void nTripAddUserEvent(String eventType, int significance, int flags) throws GeneralException {
		take("nTripAddUserEvent", eventType, significance, flags);
	}

	static void nTripEnd(int flags) throws GeneralException { take("nTripEnd", flags); }

	static void nPlaySoundTTS(String sound, int flags) throws GeneralException { take("nPlaySoundTTS", sound, flags); }

	static String nAddPoi(Poi poi, int flags) throws InvalidLocationException {
		take("nAddPoi", poi, flags);
		pois.add(poi);
		return null;
	}

	static String nDeletePoi(Poi poi, int flags) throws InvalidLocationException {
		take("nDeletePoi", poi, flags);
		pois.remove(poi);
		return null;
	}

	static void nAddPoiCategory(String name, String title, String icon, int flags) throws GeneralException {
		take("nAddPoiCategory", name, title, icon, flags);
	}

	static void nDeletePoiCategory(String name, String title, int flags) throws GeneralException {
		take("nDeletePoiCategory", name, title, flags);
	}

	static void nMakeUserPoiVisible(int id, String undo, boolean visible, int flags) throws GeneralException {
		take("nMakeUserPoiVisible", id, undo, visible, flags);
	}

	static Poi[] nGetPoiList(String category, boolean includeHidden, int flags) throws GeneralException {
		take("nGetPoiList", category, includeHidden, flags);
		return pois.toArray(new Poi[0]);
	}

	static PoiOnRoute[] nGetPoiOnRoute(int route, int maxDist, int units, int category, int flags) throws GeneralException {
		take("nGetPoiOnRoute", route, maxDist, units, category, flags);
		return new PoiOnRoute[0];
	}

	static Poi nFindNearbyPoi(int category, String search, int x, int y, int flags) throws GeneralException {
		take("nFindNearbyPoi", category, search, x, y, flags);
		return null;
	}

	static Poi[] nFindNearbyPoi2(int category, String search, int x, int y, int max, int flags) throws GeneralException {
		take("nFindNearbyPoi2", category, search, x, y, max, flags);
		return new Poi[0];
	}

	static PoiCategory[] nGetPoiCategoryList(int flags) throws GeneralException {
		take("nGetPoiCategoryList", flags);
		return new PoiCategory[0];
	}

	static PoiCategory nSetPoiWarning(PoiCategory category, int flags) throws GeneralException {
		take("nSetPoiWarning", category, flags);
		return category;
	}

	static void nHighlightPoi(String id, String type, String picture, Position pin, int flags) throws GeneralException {
		take("nHighlightPoi", id, type, picture, pin, flags);
	}

	static String nUpdatePois(String message, int type, int flags) throws GeneralException {
		take("nUpdatePois", message, type, flags);
		return null;
	}

	static String nGetApplicationOptions(int type) throws GeneralException {
		take("nGetApplicationOptions", type);
		return options;
	}

	static void nSetApplicationOptions(String json, int type) throws GeneralException {
		take("nSetApplicationOptions", json, type);
		options = json;
	}

	static Options nChangeApplicationOptions(Options opts, int type) throws GeneralException {
		take("nChangeApplicationOptions", opts, type);
		return opts;
	}

	static void nSetDefaultValues(int type) throws GeneralException {
		take("nSetDefaultValues", type);
		options = null;
	}
}
