package com.brilabex.aura.feature.gl;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL 1.0 plumbing for the texture view: display, configurations, an OpenGL ES 2 context and the
 * window surface.
 */
class EglHelper {
	/**
	 * EGL10 has no names for these attributes, so their values are declared here.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private EGL10 mEgl;
	// Null until made; the EGL10 constants are not touched before initEgl.
	private EGLDisplay mDisplay;
	private EGLContext mContext;
	private EGLSurface mSurface;
	private EGLConfig mConfig;
	private final int[] mVersion = new int[2];

	boolean initEgl() {
		// Initialised only once; later calls reuse the display and keep the version read the first
		// time.
		if (mDisplay != null)
			return true;
		mEgl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (display == EGL10.EGL_NO_DISPLAY || !mEgl.eglInitialize(display, mVersion))
			return false;
		mDisplay = display;
		return true;
	}

	/** Window configurations for OpenGL ES 2; rgb asks for 8 bits a colour, otherwise 5-6-5. */
	EGLConfig[] getAllConfigs(boolean rgb) {
		int bits = rgb ? 8 : 5;
		int[] attribs = { EGL10.EGL_RED_SIZE, bits, EGL10.EGL_GREEN_SIZE, rgb ? 8 : 6, EGL10.EGL_BLUE_SIZE, bits,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE };
		int[] count = new int[1];
		// The first call only counts the matches; the second fills an array of that size.
		if (!mEgl.eglChooseConfig(mDisplay, attribs, null, 0, count) || count[0] <= 0)
			return new EGLConfig[0];
		EGLConfig[] configs = new EGLConfig[count[0]];
		mEgl.eglChooseConfig(mDisplay, attribs, configs, configs.length, count);
		return configs;
	}

	int getConfigAttr(EGLConfig config, int attr) {
		int[] value = new int[1];
		// -1 when the attribute can't be read.
		return mEgl.eglGetConfigAttrib(mDisplay, config, attr, value) ? value[0] : -1;
	}

	float getEglVersion() {
		// Example: major 1 and minor 4 give 1.4.
		return mVersion[0] + mVersion[1] / 10f;
	}

	EGLContext createContext(EGLConfig config) {
		mConfig = config;
		mContext = mEgl.eglCreateContext(mDisplay, config, EGL10.EGL_NO_CONTEXT,
				new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
		return mContext;
	}

	/** Makes a window surface on the texture current; returns the GL10 of the context, or null. */
	Object createSurface(SurfaceTexture texture) {
		if (mConfig == null || mContext == null || mContext == EGL10.EGL_NO_CONTEXT || texture == null)
			return null;
		// Any earlier surface is released first, so the texture never holds two window surfaces.
		destroySurface();
		mSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, texture, null);
		if (mSurface == EGL10.EGL_NO_SURFACE) {
			// Kept null rather than EGL_NO_SURFACE, so destroySurface finds nothing to free.
			mSurface = null;
			return null;
		}
		makeCurrent();
		return mContext.getGL();
	}

	void destroySurface() {
		if (mSurface == null)
			return;
		// Unbound first, so the surface is not destroyed while it is still current.
		makeCurrentNull();
		mEgl.eglDestroySurface(mDisplay, mSurface);
		mSurface = null;
	}

	void swap() {
		mEgl.eglSwapBuffers(mDisplay, mSurface);
	}

	/** Whether an OpenGL ES 2 context and window surface can be made on the texture. */
	boolean checkEgl(SurfaceTexture texture) {
		EGLConfig[] configs = getAllConfigs(true);
		if (configs.length == 0)
			return false;
		EGLContext context = createContext(configs[0]);
		boolean ok = context != EGL10.EGL_NO_CONTEXT && createSurface(texture) != null;
		destroySurface();
		if (context != EGL10.EGL_NO_CONTEXT)
			mEgl.eglDestroyContext(mDisplay, context);
		// Cleared so that a later createSurface refuses until createContext runs again.
		mContext = null;
		return ok;
	}

	void makeCurrent() {
		mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
	}

	void makeCurrentNull() {
		mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	}
}
