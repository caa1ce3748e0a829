package com.brilabex.aura.embedded;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.brilabex.aura.BrilabexActivityCore;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.BrilabexSdkService;
import com.brilabex.aura.BrilabexService;
import com.brilabex.aura.BrilabexTextureView;
import com.brilabex.sdk.a.IRemoteServiceCallback;
import com.brilabex.sdk.api.Api;
import com.brilabex.sdk.api.callback.CallbacksManager;

/**
 * Shared implementation behind both fragment wrappers; holds the core, the texture view and the
 * service binding.
 */
@TargetApi(14)
class BrilabexFragmentInner
{
	private static final String LOG_TAG = Api.class.getCanonicalName();

	private Activity mAndroidActivity;
	private BrilabexActivityCore mActivity;
	private BrilabexSdkService mService;
	private IApiCallback mCallback;
	private BrilabexTextureView mSygTexView;
	private OnSoundListener mSoundListener;
	private OnTtsListener mTtsListener;
	private boolean mReconnect;
	private boolean mDisconnected;
	private boolean mAutoCloseNavigation;

	public BrilabexFragmentInner()
	{
		mAndroidActivity = null;
		mActivity = null;
		mService = null;
		mSygTexView = null;
		mReconnect = false;
		mDisconnected = false;
		mAutoCloseNavigation = true;
	}

	/**
	 * Called by the service over the binder, so listeners and callbacks may run off the main
	 * thread.
	 */
	private IRemoteServiceCallback mRemoteCallback = new IRemoteServiceCallback.Stub()
	{
		@Override
		public void sendEvent(int event, String message) throws RemoteException
		{
			if (event == 1010)
			{
				Log.d(LOG_TAG, "EVENT_APP_STARTED (EMBDED)");
			}
			else if (event == 1100)
			{
				Log.d(LOG_TAG, "EVENT_APP_EXIT (EMBDED)");
				// On app exit the binding is dropped here; failures are only logged so the event
				// still reaches the callback below.
				try
				{
					unbindSdk();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Event 2000 goes only to CallbacksManager; every other event, including 1010 and
			// 1100, goes to mCallback when set.
			if (event == 2000)
				CallbacksManager.getInstance().processCallback(message);
			else if (mCallback != null)
				mCallback.onEvent(event, message);
		}

		@Override
		public void soundMutex(boolean b) throws RemoteException
		{
			if(mSoundListener != null)
				mSoundListener.onSound(b);
		}

		@Override
		public void ttsData(String s) throws RemoteException
		{
			if(mTtsListener != null)
				mTtsListener.onTts(s);
		}
	};

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder obj)
		{
			// The binder is cast directly, so this works only when the service runs in the same
			// process.
			mService = (BrilabexSdkService) obj;

			try
			{
				Log.d(LOG_TAG, "The service is now connected (EMBDED)!");
				mService.registerCallback(mRemoteCallback);
				// A fresh connection clears both flags so a later unbindSdk is allowed again.
				mReconnect = false;
				mDisconnected = false;
				if (mCallback != null)
					mCallback.onServiceConnected();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			try
			{
				Log.d(LOG_TAG, "The connection to the service got disconnected unexpectedly (EMBDED)!");
				// mService is still set here; it is cleared only after the callback, even if
				// unregistering throws.
				mService.unregisterCallback(mRemoteCallback);
				// Marks that onResume must rebind, since the system dropped the connection without
				// an unbind.
				mReconnect = true;
				if (mCallback != null)
					mCallback.onServiceDisconnected();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mService = null;
		}
	};

	private void bindSdk()
	{
		// Without an attached activity no binding is made and nothing is retried.
		if (mAndroidActivity == null) return;
		Intent i = new Intent(mAndroidActivity, BrilabexService.class);
		mAndroidActivity.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindSdk()
	{
		if (mService == null) return;
		if (mAndroidActivity == null) return;
		// Guards against a second unbindService on the same connection, which the platform rejects
		// with an exception.
		if (mDisconnected) return;
		mAndroidActivity.unbindService(mConnection);
		mDisconnected = true;
	}

	public void setAndroidActivity(Activity activity)
	{
		mAndroidActivity = activity;
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Requires onCreateView to have run first; mActivity is null until then.
		mActivity.onCreate(mSygTexView);
	}

	public View onCreateView()
	{
		// View and core are built once and reused when the fragment's view is recreated.
		if (mSygTexView == null)
		{
			mActivity = new BrilabexActivityCore(mAndroidActivity);
			mSygTexView = new BrilabexTextureView(mAndroidActivity, mActivity);
		}
		return mSygTexView;
	}

	public void onStart()
	{
		mActivity.onStart();
	}

	public void onStop()
	{
		mActivity.onStop();
	}

	public void onPause()
	{
		mActivity.onPause();
	}

	public void onResume()
	{
		mActivity.onResume();

		// Rebinds only after an unexpected disconnect; a normal unbind leaves mReconnect false.
		if (mReconnect)
		{
			bindSdk();
		}
	}

	public void onDestroy()
	{
		// With auto shutdown off, destroying the fragment keeps the service bound and the core
		// alive until shutdownNavigation.
		if(mAutoCloseNavigation)
		{
			unbindSdk();
			if (mActivity != null)
				mActivity.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mActivity.onActivityResult(requestCode, resultCode, data);
	}

	public Dialog onCreateDialog(int id)
	{
		return mActivity.onCreateDialog(id);
	}

	public void onPrepareDialog(int id, Dialog dialog)
	{
		mActivity.onPrepareDialog(id, dialog);
	}

	public void onNewIntent(Intent intent)
	{
		mActivity.onNewIntent(intent);
	}

	public void startNavi()
	{
		mActivity.startNavi();
		// Binding follows starting the core, so the service connection sees a running core.
		bindSdk();
	}

	public void endApplication(int exit_code)
	{
		try
		{
			Api.endApplication(exit_code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onLowMemory()
	{
		mActivity.onLowMemory();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mActivity.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mActivity.onKeyUp(keyCode, event);
	}

	public void setCallback(IApiCallback callback)
	{
		mCallback = callback;
	}

	public void setOnSoundListener(OnSoundListener listener)
	{
		mSoundListener = listener;
	}

	public void setOnTtsListener(OnTtsListener listener)
	{
		mTtsListener = listener;
	}

	/**
	 * For case that your app uses not only navigation inside embedded mode (f.ex. list of poi etc.)
	 * you might want to shut down app embedded manually by your own when user exits embedded navigation,
	 * not when the fragment is destroyed.
	 * This method sets autoshutting down of navigation after each {@link #onDestroy()} to mode defined
	 * by parameter.
	 *
	 * Invoke {@link #shutdownNavigation()} to stop manually and {@link #startNavi()} to start embedded again.
	 */
	void setAutoShutdownNavigation(boolean autoShutdown)
	{
		mAutoCloseNavigation = autoShutdown;
	}

	/**
	 * As for starting service in foreground, notification must be passed to service. You can define {@link Notification} and where to start it.
	 * @param foregroundServiceId must be != 0
	 * @param notification represents which will be shown. It must have all text, small icon etc. filled. It's caller responsibility to define sound and flags.
	 */
	void setServiceNotification(int foregroundServiceId, Notification notification)
	{
		// Stored in a process-wide singleton, so a value set through any fragment applies to all.
		EmbeddedProperties.getInstance().setServiceProperties(foregroundServiceId, notification);
	}

	/**
	 * In case of setAutoShutdownNavigation(false), you can turn off and start navigation when needed.
	 * It's not SDK stopabble, only embedded views.
	 */
	void shutdownNavigation()
	{
		// Does nothing while auto shutdown is on, because onDestroy handles teardown then.
		if(!mAutoCloseNavigation)
		{
			unbindSdk();
			if (mActivity != null)
				mActivity.onDestroy();
		}
	}

	/**
	 * Turns updating of the route in the service notification on or off.
	 */
	void enableRouteNotification(boolean enable)
	{
		BrilabexMain.getFeature().getHudFeature().enableRouteNotification(enable);
	}

	public interface OnSoundListener
	{
		void onSound(boolean b);
	}

	public interface OnTtsListener
	{
		void onTts(String s);
	}
}
