/*
 * Drives a TextureView as the app's drawing surface, either by blitting int pixel arrays through
 * lockCanvas or by building EGL contexts and window surfaces on its SurfaceTexture through
 * mEglHelper. The texture listener sets m_bSurfaceCreated under sLock and wakes waiters, so
 * setup3DView can block until a texture exists. Size changes record width, height and display
 * orientation, then reach setupSurface. Destruction tears down the EGL surface and marks the app
 * as in background, which suppresses drawing and buffer swaps until show runs again.
 */
package com.brilabex.aura.feature.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.brilabex.aura.ProjectsConsts;
import com.brilabex.aura.BrilabexActivityCore;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.EglConfigsArray;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings({ "deprecation", "UnusedDeclaration" })
class LowGlFeatureEclair extends LowGlFeature {
	
	// Guards the mBkg flag and touch listener changes made by hide and show, apart from sLock,
	// which guards surface availability.
	private final Object mSurfaceLock = new Object();

	protected LowGlFeatureEclair() {
		super();
	}

	protected LowGlFeatureEclair(Context context) {
		super(context);
		mTexCallback = new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				m_nWidth = width;
				m_nHeight = height;
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// Orientation is re-read from the default display on every size change, so a
				// rotation reaches SurfaceRotate through setupSurface.
				m_nOrient = display.getOrientation();
				setupSurface();
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Cleared before the EGL surface is destroyed, so a later setup3DView waits again
				// for a new texture; returning false tells TextureView not to release the
				// SurfaceTexture itself.
				m_bSurfaceCreated = false;
				setup2DView();
				hide();
				return false;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Waiters in setup3DView are woken before size handling, which may already request
				// a surface reset.
				synchronized (sLock) {
					m_bSurfaceCreated = true;
					sLock.notifyAll();
				}
				onSurfaceTextureSizeChanged(surface, width, height);
				BrilabexActivityCore.embeddedStartFix2();
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		};
	}

	private void hide() {
		// Without a main instance, mBkg keeps its value; show has no such early return.
		if (!BrilabexMain.exists()) {
			return;
		}
		synchronized (mSurfaceLock) {
			mBkg = true;
			if (BrilabexMain.exists()) {
				BrilabexMain.getFeature().getSystemFeature().setIsInBackground(true);
			}
			// When flag 6 is false, touch input is detached while in background and reattached in
			// show.
			if (!ProjectsConsts.getBoolean(6)) {
				enableTouchListener(false);
			}
		}
	}

	private void show() {
		synchronized (mSurfaceLock) {
			mBkg = false;
			if (BrilabexMain.exists()) {
				BrilabexMain.getFeature().getSystemFeature().setIsInBackground(false);
			}
			if (!ProjectsConsts.getBoolean(6)) {
				enableTouchListener(true);
			}
		}
	}

	@Override
	public void setupSurface() {
		setupSurface(false);
	}

	@Override
	public void setupSurface(boolean resizeOnly) {
		// With resizeOnly the size comes from the view's current layout, while the orientation
		// stays the last one recorded.
		if (resizeOnly && mView3d != null) {
			m_nWidth = mView3d.getWidth();
			m_nHeight = mView3d.getHeight();
		}
		// Before setStarted, size callbacks only store the dimensions.
		if (m_bStarted) {
			show();
			if (BrilabexMain.exists()) {
				BrilabexMain.getInstance().SurfaceRotate(m_nWidth, m_nHeight, m_nOrient);
				BrilabexMain.getInstance().RequestSurfaceReset();
			}
		}
	}

	@Override
	public void enableTouchListener(boolean enable) {
		if (mView3d != null) {
			if (enable) {
				// Every touch is consumed, even when no main instance exists to receive it.
				mView3d.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
						if (BrilabexMain.exists()) {
							BrilabexMain.getInstance().getEventService().onTouchEvent(motionEvent);
						}
						return true;
					}
				});
			} else {
				mView3d.setOnTouchListener(null);
			}
		}
	}

	@Override
	public void setSurface(TextureView view) {
		if (mView3d != null && mView3d.equals(view)) {
			return;
		}
		if (mView3d != null) {
			mView3d.setSurfaceTextureListener(null);
		}
		mView3d = view;
		if (mView3d != null) {
			mView3d.setSurfaceTextureListener(mTexCallback);
		}
		// With a texture already present, waiters are woken and show runs here; m_bSurfaceCreated
		// is left unset, but setup3DView detects availability through isAvailable.
		if (mView3d != null && mView3d.getSurfaceTexture() != null) {
			synchronized (sLock) {
				sLock.notifyAll();
				show();
			}
		}
	}
	
	@Override
	public View getSurface() {
		return mView3d;
	}

	@Override
	public void doDraw(final int[] pixels, final int x, final int y, final int mWidth, final int mHeight) {
		// Nothing is drawn while in background, for a null array, or when either size is -1.
		if (!mBkg && pixels != null && mWidth != -1 && mHeight != -1) {
			final Rect r = new Rect(x, y, x + mWidth, y + mHeight);
			final Canvas canvas = mView3d.lockCanvas();
			if (canvas == null) {
				return;
			}
			// The clip limits the blit to the dirty rectangle, e.g. x=10, y=20, 100x50 gives the
			// clip (10,20)-(110,70).
			canvas.clipRect(r);
			// The row stride equals mWidth, so a 100x50 region reads 5000 ints starting at index
			// 0.
			canvas.drawBitmap(pixels, 0, mWidth, x, y, mWidth, mHeight, false, null);
			mView3d.unlockCanvasAndPost(canvas);
		}
	}
	
	@Override
	public Object getEglConfigs(final boolean rgb) {
		if (mEglHelper == null || !mEglHelper.initEgl()) {
			return null;
		}
		// Replaces the cached array on each call; getEglConfigAttr and initEgl index into this
		// latest one by pos.
		mEglConfigsArr = new EglConfigsArray(mEglHelper.getAllConfigs(rgb));
		return mEglConfigsArr;
	}
	
	@Override
	public int getEglConfigAttr(final int pos, final int attr) {
		// -1 also covers calls made before getEglConfigs has filled the array.
		if (mEglHelper == null || !mEglHelper.initEgl() || mEglConfigsArr == null) {
			return -1;
		}
		EGLConfig cfg = mEglConfigsArr.getConfig(pos);
		if (cfg == null) {
			return -1;
		}
		return mEglHelper.getConfigAttr(cfg, attr);
	}
	
	@Override
	public float getEglVersion() {
		if (mEglHelper == null || !mEglHelper.initEgl()) {
			return 0.0f;
		}
		return mEglHelper.getEglVersion();
	}
	
	@Override
	public int initEgl(int pos) {

		if (mEglHelper == null || !mEglHelper.initEgl() || mEglConfigsArr == null) {
			return -1;
		}

		EGLConfig cfg = mEglConfigsArr.getConfig(pos);
		if (cfg == null) {
			return -1;
		}
		EGLContext eglContext = mEglHelper.createContext(cfg);

		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			return -1;
		}
		// mHasSurface3D is set only after the surface is created, and swap3DBuffers requires it;
		// success returns 1.
		if (mEglHelper.createSurface(mView3d.getSurfaceTexture()) == null) {
			return -1;
		} else {
			mHasSurface3D = true;
			return 1;
		}
	}
	
	@Override
	public void setup2DView() {
		mEglHelper.destroySurface();
		mHasSurface3D = false;
		// Clearing mGl makes the next setup3DView create a fresh surface.
		mGl = null;
	}
	
	@Override
	public GL10 setup3DView() {
		// wait until the texture surface becomes available
		synchronized (sLock) {
			// Polls isAvailable every 50 ms as well as waiting for a notify; an interrupt is
			// printed and the loop continues.
			while (!m_bSurfaceCreated) {
				if (mView3d.isAvailable()) {
					m_bSurfaceCreated = mView3d.isAvailable();
				} else {
					try {
						sLock.wait(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// An existing surface is reused rather than created again.
		if (mHasSurface3D && mGl != null) {
			return mGl;
		}
		mGl = (GL10) mEglHelper.createSurface(mView3d.getSurfaceTexture());
		mHasSurface3D = true;
		return mGl;
	}
	
	@Override
	public boolean isSurfaceCreated() {
		return m_bSurfaceCreated;
	}

	@Override
	public void swap3DBuffers() {
		if (!mBkg && mHasSurface3D) {
			mEglHelper.swap();
		}
	}
	
	@Override
	public boolean checkGles() {
		// A separate EglHelper probes support without changing mEglHelper's state.
		EglHelper eglHelper = new EglHelper();
		if (eglHelper.initEgl()) {
			return eglHelper.checkEgl(mView3d.getSurfaceTexture());
		}
		return false;
	}

	@Override
	public void setStarted() {
		m_bStarted = true;
		// mBkg is cleared directly, so neither the touch listener nor the background state in the
		// system feature changes here.
		mBkg = false;
	}

	@Override
	public void makeCurrent() {
		mEglHelper.makeCurrent();
	}

	@Override
	public void makeCurrentNull() {
		// The context is released only while in background, so in the foreground it stays bound.
		if (mBkg) {
			mEglHelper.makeCurrentNull();
		}
	}


}
