/*
 * Texture surface added to the activity's container as the navigation render target. Key events go
 * to the activity core when it accepts them, and otherwise take the default view handling.
 */
package com.brilabex.aura;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BrilabexTextureView extends TextureView {

	private BrilabexActivityCore mActivity;

	public BrilabexTextureView(@NonNull Context context, @NonNull BrilabexActivityCore activity) {
		super(context);
		// WRAP_CONTENT params are set here, so the view has layout params before
		// BrilabexNaviActivity adds it to the container.
		setLayoutParams(new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mActivity = activity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Uses the same accept-then-handle check as the activity, so keys sent to this view are
		// routed the same way as keys sent to the activity.
		if (mActivity.isKeyDown(keyCode, event))
			return mActivity.onKeyDown(keyCode, event);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (mActivity.isKeyUp(keyCode, event))
			return mActivity.onKeyUp(keyCode, event);

		return super.onKeyUp(keyCode, event);
	}
}
