/*
 * Process-wide singleton that keeps the foreground-service id and notification passed in through
 * the fragments' setServiceNotification. The setter writes both fields under one lock, so each
 * getter sees a whole write.
 */
package com.brilabex.aura.embedded;

import android.app.Notification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Holder of properties for running service in embedded
 */
public class EmbeddedProperties
{
	private static final EmbeddedProperties INSTANCE = new EmbeddedProperties();
	private int mForegroundServiceId;
	/**
	 * Stays null, and the id stays 0, until setServiceProperties runs, so getServiceNotification
	 * can return null.
	 */
	private Notification mNotification = null;
	private final Object mServiceLock = new Object();

	private EmbeddedProperties() {}

	@NonNull
	public static EmbeddedProperties getInstance()
	{
		return INSTANCE;
	}

	void setServiceProperties(int foregroundServiceId, @NonNull Notification notification)
	{
		synchronized (mServiceLock)
		{
			mForegroundServiceId = foregroundServiceId;
			mNotification = notification;
		}
	}

	@Nullable
	public Notification getServiceNotification()
	{
		synchronized (mServiceLock)
		{
			return mNotification;
		}
	}

	public int getServiceId()
	{
		synchronized (mServiceLock)
		{
			return mForegroundServiceId;
		}
	}
}
