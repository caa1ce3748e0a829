package com.brilabex.aura.embedded;

/**
 * Receives SDK events and connection changes forwarded by BrilabexFragmentInner; all methods may be
 * called after a service reconnect.
 */
public interface IApiCallback
{
	/**
	 * Event 2000 is never delivered here; BrilabexFragmentInner hands it to CallbacksManager instead.
	 */
	void onEvent(int iEvent, String data);
	void onServiceConnected();
	void onServiceDisconnected();
}
