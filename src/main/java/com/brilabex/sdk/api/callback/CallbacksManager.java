/*
 * Pairs asynchronous result strings with callbacks by request id, whichever arrives first. A
 * result that arrives before its callback is parked in mCallbacks and fired as soon as add
 * registers that id. A callback registered first waits in mListeners until processCallback reads
 * the id after the last '?' of an incoming string. After a match, that id's entries are removed,
 * and all map access runs under mDataLock.
 */
package com.brilabex.sdk.api.callback;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class CallbacksManager
{
	private static CallbacksManager sInstance = null;

	private SparseArray <WeakReference <SdkCallbackBase>> mListeners;

	private SparseArray <String> mCallbacks;

	private SparseArray <SdkCallbackBase> mPendingListeners;

	private Object mDataLock;

	private CallbacksManager()
	{
		mListeners = new SparseArray <WeakReference <SdkCallbackBase>> ();
		mCallbacks = new SparseArray <String> ();
		mPendingListeners = new SparseArray <SdkCallbackBase> ();

		mDataLock = new Object();
	}

	public static CallbacksManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CallbacksManager();
		}

		return sInstance;
	}

	
	public void add(int requestId, SdkCallbackBase callback)
	{
		synchronized (mDataLock)
		{
			String data = mCallbacks.get(requestId);
			
			if (data != null)
			{
				callback.triggerCallback(data);
				
				mCallbacks.remove(requestId);
			} else
			{
				// Held weakly in mListeners; mPendingListeners keeps it alive until its result is delivered.
				WeakReference <SdkCallbackBase> callbackWeakReference = new WeakReference <SdkCallbackBase> (callback);
				mPendingListeners.put(requestId, callback);
				
				mListeners.put(requestId, callbackWeakReference);
			}
		}
	}

	
	public synchronized void processCallback(String dataWithQuery)
	{
		// For example, "{...}?42" yields requestId 42 and data "{...}"; using the last '?' lets
		// the data itself contain '?'.
		int queryIndex = dataWithQuery.lastIndexOf('?');

		if (queryIndex != -1)
		{ // data without a trailing query is dropped
			int requestId;
			try
			{
				requestId = Integer.parseInt(dataWithQuery.substring(queryIndex + 1));
			} catch (Exception e)
			{
				return;
			}

			if (requestId < 0)
			{
				return;
			}

			synchronized (mDataLock)
			{
				String data = dataWithQuery.substring(0, queryIndex); // cut exactly till last '?' without including this '?' character.
				
				WeakReference <SdkCallbackBase> callbackWeakReference = mListeners.get(requestId);
				
				if (callbackWeakReference != null)
				{
					SdkCallbackBase callback = callbackWeakReference.get();

					if (callback != null)
					{
						callback.triggerCallback(data);

						mListeners.remove(requestId);
						mPendingListeners.remove(requestId);
					}
				} else
				{
					// With no listener yet, the data is parked for a later add, and a second
					// result for the same id replaces the first.
					mCallbacks.put(requestId, data);
				}
			}
		}
	}
}
