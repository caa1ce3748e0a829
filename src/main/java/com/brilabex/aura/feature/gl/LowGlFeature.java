/*
 * Abstract base for the engine's drawing surface; createInstance always returns
 * LowGlFeatureEclair. It holds the state that subclasses, the engine and the texture view's
 * listener share: the view, an EglHelper, the chosen configs, surface flags, the GL handle, and
 * size and orientation. sLock is static, so any code that locks on it uses one monitor across all
 * instances.
 */
package com.brilabex.aura.feature.gl;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.brilabex.aura.clazz.EglConfigsArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's drawing surface: the texture view, its EGL set-up and the state that the engine
 * and the view's listener share.
 */
public abstract class LowGlFeature {
	protected static final Object sLock = new Object();

	protected TextureView mView3d;
	protected EglHelper mEglHelper;
	protected EglConfigsArray mEglConfigsArr;
	/**
	 * mBkg starts true and finish() sets it back to true; the other three flags start false.
	 */
	protected boolean mBkg = true, mHasSurface3D, m_bSurfaceCreated, m_bStarted;
	protected GL10 mGl;
	protected int m_nWidth, m_nHeight, m_nOrient;
	protected TextureView.SurfaceTextureListener mTexCallback;

	protected LowGlFeature() {}

	protected LowGlFeature(Context context) {
		// Only this constructor makes an EglHelper; the no-argument one leaves mEglHelper null.
		mEglHelper = new EglHelper();
	}

	public static LowGlFeature createInstance(Context context) {
		return new LowGlFeatureEclair(context);
	}

	public abstract void setupSurface();
	public abstract void setupSurface(boolean resizeOnly);
	public abstract void enableTouchListener(boolean enable);
	public abstract void setSurface(TextureView view);
	public abstract View getSurface();
	public abstract void doDraw(int[] pixels, int x, int y, int width, int height);
	public abstract Object getEglConfigs(boolean rgb);
	public abstract int getEglConfigAttr(int pos, int attr);
	public abstract float getEglVersion();
	public abstract int initEgl(int pos);
	public abstract void setup2DView();
	public abstract GL10 setup3DView();
	public abstract boolean isSurfaceCreated();
	public abstract void swap3DBuffers();
	public abstract boolean checkGles();
	public abstract void setStarted();
	public abstract void makeCurrent();
	public abstract void makeCurrentNull();

	/** Called when the engine's loop has ended: the surface is no longer drawn to. */
	public void finish() {
		// The flags are reset first, so they already hold their stopped values while setup2DView
		// runs; without a 3D surface nothing more is done.
		m_bStarted = false;
		mBkg = true;
		if (mHasSurface3D)
			setup2DView();
	}
}
