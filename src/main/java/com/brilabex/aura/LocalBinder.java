package com.brilabex.aura;

import android.os.Binder;

/**
 * Binder of a service that runs in the client's process; it hands the service itself out.
 */
public class LocalBinder<T> extends Binder {
	private final T mService;

	/**
	 * The field is final, so getService always returns the instance given here.
	 */
	public LocalBinder(T service) {
		mService = service;
	}

	public T getService() {
		return mService;
	}
}
