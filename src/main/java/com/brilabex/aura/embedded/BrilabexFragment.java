package com.brilabex.aura.embedded;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Thin framework-fragment wrapper; every lifecycle and API call is forwarded to one
 * BrilabexFragmentInner so this class and BrilabexFragmentSupportV4 behave alike.
 */
@TargetApi(14)
public class BrilabexFragment extends Fragment
{
	private BrilabexFragmentInner mFragment;

	public BrilabexFragment()
	{
		super();
		// Created in the constructor so setters such as setCallback work before the fragment is
		// attached.
		mFragment = new BrilabexFragmentInner();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must follow onCreateView, which creates the core that this call uses; calling it first
		// would hit a null core.
		mFragment.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The activity must be set before the view is built, because the inner fragment creates
		// its core and texture view from it.
		mFragment.setAndroidActivity(getActivity());
		return mFragment.onCreateView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mFragment.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mFragment.onStop();
	}

	@Override
	public void onPause()
	{
		// Inner pause runs before super, mirroring onResume so the navigation core stops while the
		// fragment is still resumed.
		mFragment.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mFragment.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Inner teardown runs first, while the activity used for unbinding is still attached.
		mFragment.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLowMemory()
	{
		mFragment.onLowMemory();
		super.onLowMemory();
	}

	/**
	 * Not a framework override; the host activity must forward its own dialog, intent and key
	 * callbacks to these methods.
	 */
	public Dialog onCreateDialog(int id)
	{
		return mFragment.onCreateDialog(id);
	}

	public void onPrepareDialog(int id, Dialog dialog)
	{
		mFragment.onPrepareDialog(id, dialog);
	}

	public void onNewIntent(Intent intent)
	{
		mFragment.onNewIntent(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mFragment.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mFragment.onKeyUp(keyCode, event);
	}

	/**
	 * Starts navigation and binds the service; call after the view exists, since it uses the core
	 * made in onCreateView.
	 */
	public void startNavi()
	{
		mFragment.startNavi();
	}

	public void endApplication(int exit_code)
	{
		mFragment.endApplication(exit_code);
	}

	public void setCallback(IApiCallback callback)
	{
		mFragment.setCallback(callback);
	}

	public void setOnSoundListener(BrilabexFragmentInner.OnSoundListener listener)
	{
		mFragment.setOnSoundListener(listener);
	}

	public void setOnTtsListener(BrilabexFragmentInner.OnTtsListener listener)
	{
		mFragment.setOnTtsListener(listener);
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
	public void setAutoShutdownNavigation(boolean autoShutdown)
	{
		mFragment.setAutoShutdownNavigation(autoShutdown);
	}

	/**
	 * As for starting service in foreground, notification must be passed to service. You can define {@link Notification} and where to start it.
	 * @param foregroundServiceId must be != 0
	 * @param notification represents which will be shown. It must have all text, small icon etc. filled. It's caller responsibility to define sound and flags.
	 */
	public void setServiceNotification(int foregroundServiceId, Notification notification)
	{
		mFragment.setServiceNotification(foregroundServiceId, notification);
	}

	/**
	 * In case of setAutoShutdownNavigation(false), you can turn off and start navigation when needed.
	 * It's not SDK stopabble, only embedded views.
	 */
	public void shutdownNavigation()
	{
		mFragment.shutdownNavigation();
	}

	/**
	 * Turns updating of the route in the service notification on or off.
	 */
	public void enableRouteNotification(boolean enable)
	{
		mFragment.enableRouteNotification(enable);
	}
}
