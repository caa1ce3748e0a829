/*
 * Hosts the navigation screen. onCreate prepares shared settings, runs the startup checks and
 * requests a messaging token. It then places a BrilabexTextureView inside R.id.container, hands
 * that view to the core and starts navigation. Later callbacks pass to the core, and key events
 * reach the core only when it accepts them. On destroy, the SmartDeviceLink service is torn down
 * before the core, and the core reference is cleared.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.brilabex.aura.errorhandling.StartupErrorChecker;
import com.brilabex.aura.feature.connectivity.sdl.SmartDeviceLinkService;
import com.brilabex.aura.helpers.FacebookHelper;
import com.brilabex.aura.helpers.FcmHelper;
import com.brilabex.aura.settings.SettingsShared;

/**
 * Activity shell that forwards lifecycle, dialog, key and result callbacks to a lazily created
 * BrilabexActivityCore.
 */
public class BrilabexNaviActivity extends Activity {
	private BrilabexActivityCore mActivity = null;

	/**
	 * After onDestroy sets mActivity to null, any later callback that runs through this getter
	 * builds a fresh core.
	 */
	private BrilabexActivityCore getActivityCore() {
		if (mActivity == null)
			mActivity = new BrilabexActivityCore(this);
		return mActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This first getter call creates mActivity, which is why the texture view below can read
		// the field directly without it being null.
		getActivityCore().initWnd();
        if (SettingsShared.getInstance() == null)
        	SettingsShared.initInstance(this);
        
        new StartupErrorChecker(BrilabexNaviActivity.this, getMainLooper()).onStartup();
        FcmHelper.requestToken(this);
		setContentView(R.layout.main);

		BrilabexTextureView textureView = new BrilabexTextureView(this, mActivity);
		ViewGroup textureContainer = (ViewGroup)findViewById(R.id.container);
		textureContainer.addView(textureView);
		getActivityCore().onCreate(textureView);
		// The standalone screen starts the engine itself, as the embedded host does with startNavi.
		getActivityCore().startNavi();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// If the core does not know the dialog id it returns null, and the framework's default
		// handling is used instead.
		Dialog res = getActivityCore().onCreateDialog(id);
		if(res == null) {
			res = super.onCreateDialog(id);
		}
		return res;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		getActivityCore().onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The core first decides whether it wants the key. Only then does its handler's result
		// become the return value; otherwise the framework handles the key.
		if (getActivityCore().isKeyDown(keyCode, event))
			return getActivityCore().onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (getActivityCore().isKeyUp(keyCode, event))
			return getActivityCore().onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getActivityCore().onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		getActivityCore().onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		getActivityCore().onNewIntent(intent);
	}

    @Override
    protected void onPause() {
		// The core pauses before the framework's onPause, and onResume resumes it after the
		// framework's onResume, so the core always runs inside the framework's resumed window.
		getActivityCore().onPause();
        super.onPause();
    }

    @Override
	protected void onResume() {
        super.onResume();
		getActivityCore().onResume();

		SettingsShared settings = SettingsShared.getInstance();
		// Facebook activation needs settings to exist and both shared boolean 0 and shared boolean
		// 3 to be true.
		if (settings != null && settings.getBoolean(0) && settings.getBoolean(3)) {
			FacebookHelper.activateApp(getApplication());
		}
	}

	@Override
    protected void onDestroy() {
		// The SmartDeviceLink service is destroyed before the core so that it stops while the core
		// still exists.
		SmartDeviceLinkService sdlService = BrilabexMain.getSdlService();
		if (sdlService != null)
		{
			sdlService.destroy();
		}

		getActivityCore().onDestroy();
		mActivity = null;
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivityCore().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
	public void onLowMemory() {
		getActivityCore().onLowMemory();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		getActivityCore().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
