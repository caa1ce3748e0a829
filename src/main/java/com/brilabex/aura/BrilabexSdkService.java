/*
 * Fans three kinds of calls out to every registered remote client: engine events as a code with a
 * data string, sound start and stop from LowSoundFeature, and text to speak from LowTtsFeature.
 * The list is copy-on-write, so each loop walks a snapshot, and a register or unregister during
 * delivery does not disturb it.
 */
package com.brilabex.aura;

import android.os.Binder;
import android.os.RemoteException;

import com.brilabex.aura.feature.sound.LowSoundFeature;
import com.brilabex.aura.feature.tts.LowTtsFeature;
import com.brilabex.sdk.a.IRemoteServiceCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binder that BrilabexService hands to its clients: it passes engine events, the sound mutex and
 * TTS text to every registered callback.
 */
public class BrilabexSdkService extends Binder implements LowSoundFeature.OnSoundEventListener, LowTtsFeature.OnTtsListener {
	private final CopyOnWriteArrayList<IRemoteServiceCallback> mCallbacks = new CopyOnWriteArrayList<>();

	public BrilabexSdkService(BrilabexService service) {
	}

	public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
		// addIfAbsent keeps a callback registered twice from getting each event twice.
		mCallbacks.addIfAbsent(callback);
	}

	public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
		mCallbacks.remove(callback);
	}

	public void broadcastEvent(int msg, String data) {
		for (IRemoteServiceCallback callback : mCallbacks) {
			try {
				callback.sendEvent(msg, data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSoundEvent(boolean playing) {
		for (IRemoteServiceCallback callback : mCallbacks) {
			try {
				callback.soundMutex(playing);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTts(String text) {
		for (IRemoteServiceCallback callback : mCallbacks) {
			try {
				callback.ttsData(text);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
