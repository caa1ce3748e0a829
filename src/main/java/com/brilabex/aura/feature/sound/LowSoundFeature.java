package com.brilabex.aura.feature.sound;

/**
 * Tells a listener when the engine starts and stops playing sound, so that the host can lower its
 * own audio.
 */
public class LowSoundFeature {
	public interface OnSoundEventListener {
		void onSoundEvent(boolean playing);
	}

	private volatile OnSoundEventListener mListener;

	public void setOnSoundEventListener(OnSoundEventListener listener) {
		mListener = listener;
	}

	/** Called by the engine around its sound output. */
	public void onSound(boolean playing) {
		// Read once into a local, so a listener cleared on another thread can't turn null between
		// the check and the call.
		OnSoundEventListener listener = mListener;
		if (listener != null)
			listener.onSoundEvent(playing);
	}
}
