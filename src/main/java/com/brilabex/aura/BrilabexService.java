/*
 * Bound and started service that loads the ApplicationAPI native library and initialises the SDK
 * by reflectively calling static methods on Api. Native events arrive through sApiCallback and are
 * passed to locally registered callbacks and, while a client is bound, to the remote connection.
 * Binding also attaches mRemote as the sound and TTS listener, either at once or when BrilabexMain
 * is created. onDestroy reverses this: it removes the listeners, closes the API and unloads the
 * library.
 */
package com.brilabex.aura;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brilabex.sdk.api.Api;
import com.brilabex.sdk.api.ApiCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BrilabexService extends HelperService {
	private static final String LOG_TAG = BrilabexService.class.getCanonicalName();
	private static ApiCallback sApiCallback = null;
	public static boolean sAppExitCalled = false;

	private final BrilabexSdkService mRemoteConn = new BrilabexSdkService(BrilabexService.this);
	private BrilabexSdkService mRemote;
	/**
	 * Static so that BrilabexNaviThread can read it and add the -s argument.
	 */
	private static boolean mIsBound = false;

	private ArrayList<ApiCallback> mCallbackList;

	public BrilabexService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same connection object, created with the service.
		if (mRemote == null) {
			mRemote = mRemoteConn;
			mIsBound = true;
		}

		if (BrilabexMain.exists()) {
			registerSoundListeners();
		} else {
			BrilabexMain.addBrilabexMainCreatedListener(new BrilabexMain.OnBrilabexMainCreatedListener() {
				@Override
				public void onBrilabexMainCreated() {
					registerSoundListeners();
				}
			});
		}

		return mRemote;
	}

	@Override
	public void onRebind(Intent intent) {
		if (mRemote == null) {
			mRemote = mRemoteConn;
			mIsBound = true;
		}
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mIsBound = false;
		mRemote = null;
		// Returning true makes the system call onRebind on the next bind.
		return true;
	}

    @Override
    public void onCreate()
    {
        Log.d(LOG_TAG, "BrilabexService created");
        super.onCreate();
		BrilabexMain.loadNativeLib(this, "ApplicationAPI");
		mCallbackList = new ArrayList<>();
        initSdk();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initSdk runs in onCreate and again on each start command, so every start replaces
        // sApiCallback and initialises the API again.
        initSdk();
		startForegroundDefault();
        return START_STICKY;
    }

	private void initSdk() {
		sApiCallback = new ApiCallback() {
			@Override
			public void onEvent(int msg, String data) {
				// 1010 produces an app_started broadcast, and 1100 marks the exit as already
				// reported so sendEventAppExit will not repeat it. Every event is then passed on.
				if (msg == 1010) {
					sendEvent("com.brilabex.intent.action.app_started");
				} else if (msg == 1100) {
					sAppExitCalled = true;
				}
				sendSdkEvent(msg, data);
			}
		};

		setApiCallback(sApiCallback);
		ExecutorService service = Executors.newSingleThreadExecutor();
		Future<Boolean> future = service.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				boolean res = initApi();
				Log.d(LOG_TAG, "Init Api " + (res ? "successful" : "failed"));
				return res;
			}
		});
		try
		{
			// Waits at most 1500 ms. On a timeout the exception is only printed, and initApi may
			// still finish on the executor thread.
			future.get(1500, TimeUnit.MILLISECONDS);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setApiCallback(ApiCallback callback) {
		try {
			String methodName = "nInitJavaObjects";
			Method method = Api.class.getDeclaredMethod(methodName, ApiCallback.class);
			method.setAccessible(true);
			method.invoke(null, callback);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private boolean initApi() {
		boolean bSuccess = false;
		try {
			String methodName = "nInitApi";
			Method method = Api.class.getDeclaredMethod(methodName, String.class, boolean.class);
			method.setAccessible(true);
			// The app's lib directory under /data/data is passed to the native init, and a return
			// value above zero counts as success.
			String params = "/data/data/" + getPackageName() + "/lib";
			bSuccess = ((int)method.invoke(null, params, false)) > 0;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return bSuccess;
	}

	private void closeApi() {
		try {
			String methodName = "nCloseApi";
			Method method = Api.class.getDeclaredMethod(methodName);
			method.setAccessible(true);
			method.invoke(null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// With the callback cleared, sendEventAppExit has nothing to call once the API is closed.
		sApiCallback = null;
	}

	void bringApplicationToBackground() {
		sendBroadcast(new Intent("com.brilabex.intent.action.minimize_local"));
	}

	@SuppressWarnings("unused")
	public void registerCallback(ApiCallback callback) {
		if (!mCallbackList.contains(callback)) {
			mCallbackList.add(callback);
		}
	}

	@SuppressWarnings("unused")
	public void unregisterCallback(ApiCallback callback) {
		mCallbackList.remove(callback);
	}

	@SuppressWarnings("unused")
	public void broadcastEvent(int msg, String data) {
		mRemote.broadcastEvent(msg, data);
	}

	private void sendEvent(String action) {
		sendBroadcast(new Intent(action));
	}
    
    @Override
	public void onDestroy() {
		unregisterSoundListeners();
		sendEvent("com.brilabex.intent.action.onDestroy");
		closeApi();
		BrilabexMain.unloadNativeLib("ApplicationAPI");
		Log.d(LOG_TAG, "BrilabexService destroyed");
		super.onDestroy();
	}

	private void sendSdkEvent(int msg, String data) {
		if (!mCallbackList.isEmpty()) {
			for (ApiCallback callback : mCallbackList) {
				callback.onEvent(msg, data);
			}
		}

		if (mIsBound) {
			// A "minimize" payload also sends the local minimize broadcast before the event is
			// passed to the remote connection.
			if (data != null && data.equals("minimize")) {
				sendBroadcast(new Intent("com.brilabex.intent.action.minimize_local"));
			}
			mRemote.broadcastEvent(msg, data);
		}
	}

    public static boolean isBound()
    {
    	return mIsBound;
    }

	/**
	 * Reports exit once when the engine did not. For example, if HelperWinMain returns without
	 * event 1100, the callback receives (1100, null), and that callback also sets the flag.
	 */
	public static void sendEventAppExit() {
		if (!sAppExitCalled) {
			ApiCallback callback = sApiCallback;
			if (callback != null) {
				callback.onEvent(1100, null);
				sAppExitCalled = true;
			}
		}
	}

	private void registerSoundListeners()
	{
		BrilabexMain.getFeature().getSoundFeature().setOnSoundEventListener(mRemote);
		BrilabexMain.getFeature().getTtsFeature().setOnTtsListener(mRemote);
	}

	private void unregisterSoundListeners() {
		if (BrilabexMain.exists()) {
			BrilabexMain.getFeature().getSoundFeature().setOnSoundEventListener(null);
			BrilabexMain.getFeature().getTtsFeature().setOnTtsListener(null);
		}
	}
}
