/*
 * Implements the ISidebarService binder interface, passing most remote calls through private
 * n-prefixed wrappers to static SidebarEngine methods. The constructor initializes the engine only
 * while the navigation service is running, and throws a RuntimeException if init returns nonzero.
 * A client registers one ISidebarActionCallback. The engine reports sidebar actions through
 * jniSidebarActionCallback, which relays them to that callback with an empty Bundle.
 */
package com.brilabex.aura.sidebar;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.sidebar.api.ISidebarActionCallback;
import com.brilabex.sidebar.api.ISidebarService;
import com.brilabex.sidebar.widgets.Widget;

public class SidebarServiceImpl extends ISidebarService.Stub {

	private ISidebarActionCallback mActionCallback;
	private Widget[] mWidgets;

	private final static String LOG_TAG = "Sidebar";
	
	public SidebarServiceImpl() {
		// When navigation is not running, init is skipped, yet every later binder call still goes
		// to SidebarEngine without any check.
		if (BrilabexNaviService.isNaviRunning()){
			if (nInit() != 0) // initalizes JNI objects
				throw new RuntimeException(LOG_TAG+": JNI objects were not initialized.");
			
			mWidgets = null;
		}
	}
	
	@Override
	public boolean checkLicense(String key) throws RemoteException {
		return nCheckLicenseKey(key);
	}

	/**
	 * @return whether the navigation service is running
	 * @throws RemoteException
	 */
	@Override
	public boolean isNaviRunning() throws RemoteException {
		return BrilabexNaviService.isNaviRunning();
	}

	@Override
	public void deinit() throws RemoteException {
		nDeinit();
	}
	
	@Override
	public void show(boolean visible) throws RemoteException {
		nShow(visible);
	}
	
	@Override
	public synchronized int setWidget(int index, Widget widget) throws RemoteException {
		return nSetWidget(index, widget);
	}

	@Override
	public synchronized int updateWidget(Widget widget) throws RemoteException {
		return nUpdateWidget(widget);
	}

	@Override
	public void registerSidebarActionCallback(ISidebarActionCallback callback) throws RemoteException {
		// Each registration replaces the previous one; registering null stops actions from being
		// relayed, because actionCallback checks for null.
		mActionCallback = callback;
	}
	
	public void actionCallback(String string, int num, Bundle bundle) {
		// With no callback registered, the action is dropped and nothing is logged.
		if (mActionCallback != null) {
			try {
				Log.e("actionCallback", string);
				mActionCallback.onSidebarAction(string, num, bundle);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	// called from native side
	public void jniSidebarActionCallback(String api, int methodId) {
		// The native side supplies only a name and a method id, so the client always receives an
		// empty Bundle.
		actionCallback(api, methodId, new Bundle());
	}
	
	@Override
	public Widget[] getWidgets() throws RemoteException {
		return nGetWidgets();
	}
	
	@Override
	public void addLogo(String path, int x, int y, int w, int h)
			throws RemoteException {
		nAddLogo(path, x, y, w, h);
	}

	@Override
	public void removeLogos() throws RemoteException {
		nRemoveLogos();
	}

	// The native sidebar calls go to the engine's stand-in, SidebarEngine.
	private int     nInit() { return SidebarEngine.init(); }
	private void    nDeinit() { SidebarEngine.deinit(); }
	private void    nShow(boolean visible) { SidebarEngine.show(visible); }
	private boolean nCheckLicenseKey(String key) { return SidebarEngine.checkLicenseKey(key); }
	private int     nSetWidget(int index, Widget widget) { return SidebarEngine.setWidget(index, widget); }
	private int     nUpdateWidget(Widget widget) { return SidebarEngine.updateWidget(widget); }
	private Widget[] nGetWidgets() { return SidebarEngine.getWidgets(); }
	private void    nAddLogo(String path, int x, int y, int w, int h) { SidebarEngine.addLogo(path, x, y, w, h); }
	private void    nRemoveLogos() { SidebarEngine.removeLogos(); }
}
