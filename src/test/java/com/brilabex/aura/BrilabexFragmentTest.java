/*
 * Drives the embedded navigation fragment under Robolectric in the order a host app would, with
 * both services bound to in-process instances. It checks that the engine starts, receives a geo
 * link and shuts down. Event codes from the fragment's callback go into a copy-on-write list that
 * await polls while other threads may add to it.
 */
package com.brilabex.aura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;

import com.brilabex.aura.embedded.BrilabexFragmentSupportV4;
import com.brilabex.aura.embedded.IApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrilabexFragmentTest {
	private final List<Integer> events = new CopyOnWriteArrayList<>();
	private BrilabexFragmentSupportV4 fragment;
	private BrilabexNaviService navi;

	/**
	 * Up to 500 rounds of running queued main-looper work and sleeping 10 ms, about 5 s, before
	 * the condition must hold.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The host's steps: data in place, fragment added with a callback, texture ready, startNavi. */
	private void start() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		File data = new File(activity.getExternalFilesDir(null), "BrilabexLib");
		// mkdirs returns false for a folder that already exists, so both data folders must be new
		// to each test run.
		assertTrue(new File(data, "Res").mkdirs() && new File(data, "resmin").mkdirs());
		navi = Robolectric.buildService(BrilabexNaviService.class).create().get();
		BrilabexService sdk = Robolectric.buildService(BrilabexService.class).create().get();
		ShadowApplication app = shadowOf(activity.getApplication());
		// Robolectric connects no services itself; these calls make bindService hand over the
		// given binders: a local wrapper around the navigation service instance, and the SDK
		// service's own binder.
		app.setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, BrilabexNaviService.class),
				new ComponentName(activity, BrilabexNaviService.class), new LocalBinder<>(navi));
		app.setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, BrilabexService.class),
				new ComponentName(activity, BrilabexService.class), sdk.onBind(null));

		fragment = new BrilabexFragmentSupportV4();
		fragment.setCallback(new IApiCallback() {
			public void onEvent(int event, String data) { events.add(event); }
			public void onServiceConnected() {}
			public void onServiceDisconnected() {}
		});
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TextureView view = (TextureView) fragment.getView();
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		// No surface is ever drawn under Robolectric, so the listener is called by hand with an
		// 800 x 480 size.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 800, 480);
		fragment.startNavi();
		await(() -> BrilabexMain.exists() && BrilabexMain.getInstance().running);
	}

	@Test
	public void startNaviRunsEngineAndShutdownDeliversExit() throws Exception {
		start();
		assertTrue(BrilabexMain.getInstance().args.contains("-cwd="));
		await(() -> events.contains(1010));
		Thread thread = navi.getNaviThread();

		// Turned off before the explicit shutdown; the engine thread, fetched beforehand, must
		// then end within 2 s and the exit event must follow.
		fragment.setAutoShutdownNavigation(false);
		fragment.shutdownNavigation();
		thread.join(2000);
		assertFalse(thread.isAlive());
		await(() -> events.contains(1100));
	}

	@Test
	public void geoIntentReachesEngine() throws Exception {
		start();
		fragment.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.15,17.11")));
		// The geo URI gives latitude then longitude, 48.15 and 17.11, and the engine link expects
		// them swapped, with longitude 17.11 first.
		assertEquals("com.brilabex.aura://coordinate|17.11|48.15|show", BrilabexMain.getInstance().url);
		fragment.setAutoShutdownNavigation(false);
		fragment.shutdownNavigation();
	}
}
