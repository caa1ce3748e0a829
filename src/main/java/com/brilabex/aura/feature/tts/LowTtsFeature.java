package com.brilabex.aura.feature.tts;

/**
 * Hands the text that the engine wants spoken to a listener.
 */
public class LowTtsFeature {
	public interface OnTtsListener {
		void onTts(String text);
	}

	private volatile OnTtsListener mListener;

	public void setOnTtsListener(OnTtsListener listener) {
		mListener = listener;
	}

	/** Called by the engine with the text to speak. */
	public void speak(String text) {
		// Read once, so a concurrent setOnTtsListener(null) can't clear it after the check.
		OnTtsListener listener = mListener;
		if (listener != null)
			listener.onTts(text);
	}
}
