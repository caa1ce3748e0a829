package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;

/**
 * Holds only a static wrapper around native text-to-speech playback.
 */
public class ApiTts 
{
	private ApiTts() {}

	// Public API TTS functions.
	// Java signatures of these functions are in com.brilabex.sdk.api.Api class.

    public static void playSound(String sound, int flags)
            throws GeneralException {
        // Forwards the sound string unchanged to the native layer.
        Api.nPlaySoundTTS(sound, flags);
    }

}
