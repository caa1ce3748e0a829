package com.brilabex.aura.clazz;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The EGL configurations offered to the engine, which picks one by position.
 */
public class EglConfigsArray {
	private final EGLConfig[] mConfigs;

	public EglConfigsArray(EGLConfig[] configs) {
		mConfigs = configs;
	}

	public EGLConfig getConfig(int pos) {
		// A null array or a position out of range gives null instead of throwing.
		return (mConfigs == null || pos < 0 || pos >= mConfigs.length) ? null : mConfigs[pos];
	}
}
