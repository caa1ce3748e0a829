// Stand-in for the navigation SDK's native engine (libAura): no map, renderer or routing. It lets the SDK's Java
// code run: the library "loads", the feature holder is built, HelperWinMain blocks until Quit, engine start is
// reported to the Api callback, and every call from Java is taken and kept in public fields for reading back.
package com.brilabex.aura;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.brilabex.aura.clazz.UploadData;
import com.brilabex.aura.feature.Features;
import com.brilabex.aura.feature.connectivity.sdl.SmartDeviceLinkService;
import com.brilabex.aura.receivers.eco.EcoDriving;
import com.brilabex.sdk.api.Api;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BrilabexMain {
	public interface OnBrilabexMainCreatedListener {
		void onBrilabexMainCreated();
	}

	/** Key and touch input taken by the engine. */
	public static class EventService {
		public volatile int lastKeyDown, lastKeyUp;
		public volatile MotionEvent lastTouch;

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			lastKeyDown = keyCode;
			return true;
		}

		public boolean onKeyUp(int keyCode, KeyEvent event) {
			lastKeyUp = keyCode;
			return true;
		}

		public void onTouchEvent(MotionEvent event) {
			lastTouch = event;
		}
	}

	private static BrilabexMain sInstance;
	private static Features sFeature;
	private static Activity sActivity;
	private static TextureView sSurface;
	private static boolean sAuraLoaded;
	private static final List<OnBrilabexMainCreatedListener> sListeners = new ArrayList<>();

	private final Object mLock = new Object();
	private boolean mQuit;
	private final EventService mEventService = new EventService();

	public volatile String args, url, myBrilabexUri, screenshotPath;
	public volatile boolean running, force3DBlit, swRenderer, keyboardHidden;
	public volatile float dpi;
	public volatile int surfaceWidth, surfaceHeight, httpState, httpError, httpResultCode, keyboardHeight, batteryInfo,
			sentBytes, receivedBytes;
	public volatile EcoDriving ecoDriving;
	public volatile Location location;
	public final ByteArrayOutputStream httpData = new ByteArrayOutputStream();
	public final StringBuilder keys = new StringBuilder();

	public static synchronized void initInstance(Activity activity, Handler handler) {
		if (sInstance != null)
			return;
		sFeature = new Features(activity, handler);
		sInstance = new BrilabexMain();
		for (OnBrilabexMainCreatedListener l : sListeners)
			l.onBrilabexMainCreated();
		sListeners.clear();
	}

	public static boolean exists() { return sInstance != null; }
	public static BrilabexMain getInstance() { return sInstance; }
	public static Features getFeature() { return sFeature; }
	public static boolean loadNativeLib(Context context, String name) { return true; }
	public static void unloadNativeLib(String name) {}
	public static void setIsAuraLoaded(boolean loaded) { sAuraLoaded = loaded; }
	public static boolean isAuraLoaded() { return sAuraLoaded; }
	public static SmartDeviceLinkService getSdlService() { return null; }
	public static void setActivity(Activity activity) { sActivity = activity; }
	public static Activity getActivity() { return sActivity; }
	public static View getSurface() { return sSurface; }

	public static synchronized void clean() {
		sInstance = null;
		sFeature = null;
	}

	public static void setSurface(TextureView view) {
		sSurface = view;
		if (sFeature != null)
			sFeature.getGlFeature().setSurface(view);
	}

	public static synchronized void addBrilabexMainCreatedListener(OnBrilabexMainCreatedListener listener) {
		sListeners.add(listener);
	}

	/** The engine's main loop: reports the start (event 1010) and blocks until Quit. */
	public void HelperWinMain(String args) {
		this.args = args;
		running = true;
		Api.sendEvent(1010, null);
		synchronized (mLock) {
			while (!mQuit) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
			mQuit = false;
		}
		running = false;
	}

	public void Quit(boolean saveState) {
		synchronized (mLock) {
			mQuit = true;
			mLock.notifyAll();
		}
	}

	public EventService getEventService() { return mEventService; }
	public void Force3DBlit() { force3DBlit = true; }
	public void delegateResult(int requestCode, int resultCode, Intent data) {}
	public void SetDPI(float dpi) { this.dpi = dpi; }
	public void InitJavaObjects() {}
	public void SetEcoDriving(EcoDriving data) { ecoDriving = data; }
	public void SetSwRenderer(boolean sw) { swRenderer = sw; }
	public void SurfaceRotate(int width, int height, int orientation) { surfaceWidth = width; surfaceHeight = height; }
	public void RequestSurfaceReset() {}
	public void SetBatteryInfo(int info) { batteryInfo = info; }
	public void OpenMyBrilabex(String uri, int detail) { myBrilabexUri = uri; }
	public void TakeScreenshot(String path) { screenshotPath = path; }
	public void OpenUrl(String url) { this.url = url; }
	public void LocationChanged(Location location) { this.location = location; }
	public void KeybSetHidden() { keyboardHidden = true; }
	public void KeybSetHeight(int height) { keyboardHeight = height; }

	public void KeyMessage(int key, int state, boolean userInput) {
		if (state == 0)
			keys.append(userInput ? String.valueOf((char) key) : "<" + key + ">");
	}

	public void UpdateHttpRequestState(int id, int state, int error) {
		httpError = error;
		httpState = state;
	}

	public void HttpOnReceive(int id, byte[] data, int length) { httpData.write(data, 0, length); }
	public void SetHttpResultCode(int id, int code) { httpResultCode = code; }

	/** The stand-in has nothing to upload: one empty, final chunk. */
	public boolean GetUploadData(int id, UploadData out) {
		out.set(new byte[0], 0, true);
		return true;
	}

	public void AddDataTraffic(int requestId, int sent, int received) {
		sentBytes += sent;
		receivedBytes += received;
	}
}
