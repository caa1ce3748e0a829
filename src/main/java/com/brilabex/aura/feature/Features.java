/*
 * Builds one instance of each Java feature that the engine calls into and hands them out through
 * getters. GL, GPS, HUD and keyboard come from their createInstance factories, and the keyboard
 * also gets the handler. System, phone and common get the activity, while store, sound and TTS are
 * field initialisers that need no context. All fields are final, so the set is fixed for the
 * object's life, and a getter never makes a new instance.
 */
package com.brilabex.aura.feature;

import android.app.Activity;
import android.os.Handler;

import com.brilabex.aura.feature.common.LowCommonFeature;
import com.brilabex.aura.feature.gl.LowGlFeature;
import com.brilabex.aura.feature.gps.LowGpsFeature;
import com.brilabex.aura.feature.hud.LowHudFeature;
import com.brilabex.aura.feature.keyboard.LowKeyboardFeature;
import com.brilabex.aura.feature.phone.LowPhoneFeature;
import com.brilabex.aura.feature.sound.LowSoundFeature;
import com.brilabex.aura.feature.store.LowStoreFeature;
import com.brilabex.aura.feature.system.LowSystemFeature;
import com.brilabex.aura.feature.tts.LowTtsFeature;

/**
 * The Java features that the engine and the SDK drive, built once per engine instance.
 */
public class Features {
	private final LowGlFeature mGl;
	private final LowGpsFeature mGps;
	private final LowHudFeature mHud;
	private final LowKeyboardFeature mKeyboard;
	private final LowSystemFeature mSystem;
	private final LowStoreFeature mStore = new LowStoreFeature();
	private final LowPhoneFeature mPhone;
	/**
	 * Sound and TTS only forward to a listener given through their own setters, so they need no
	 * activity.
	 */
	private final LowSoundFeature mSound = new LowSoundFeature();
	private final LowTtsFeature mTts = new LowTtsFeature();
	private final LowCommonFeature mCommon;

	/**
	 * The field initialisers for store, sound and TTS run before this body, so all ten features
	 * exist once construction returns.
	 */
	public Features(Activity activity, Handler handler) {
		mGl = LowGlFeature.createInstance(activity);
		mGps = LowGpsFeature.createInstance(activity);
		mHud = LowHudFeature.createInstance(activity);
		mKeyboard = LowKeyboardFeature.createInstance(activity, handler);
		mSystem = new LowSystemFeature(activity);
		mPhone = new LowPhoneFeature(activity);
		mCommon = new LowCommonFeature(activity);
	}

	public LowGlFeature getGlFeature() { return mGl; }
	public LowGpsFeature getGpsFeature() { return mGps; }
	public LowHudFeature getHudFeature() { return mHud; }
	public LowKeyboardFeature getKeyboardFeature() { return mKeyboard; }
	public LowSystemFeature getSystemFeature() { return mSystem; }
	public LowStoreFeature getStoreFeature() { return mStore; }
	public LowPhoneFeature getPhoneFeature() { return mPhone; }
	public LowSoundFeature getSoundFeature() { return mSound; }
	public LowTtsFeature getTtsFeature() { return mTts; }
	public LowCommonFeature getCommonFeature() { return mCommon; }
}
