/*
 * Collects HUD values in one Bundle kept across sends, so each broadcast carries every key set so
 * far, with the latest value for each key. The route notification needs a controller, which is
 * created only from Lollipop on. It is shown only while enabled, and the visible flag records the
 * requested state even when nothing can be shown.
 */
package com.brilabex.aura.feature.hud;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.brilabex.aura.notification.route.RouteNotificationController;
import com.brilabex.aura.notification.route.RouteNotificationInstruction;

class LowHudFeatureBase extends LowHudFeature {

    private final HudBroadcaster mHudBroadcaster;
    private final Bundle mDataBundle;
    private boolean mRouteNotifEnabled;
    private boolean mRouteNotifVisible;
    private final RouteNotificationController mRouteNotificationController;

    LowHudFeatureBase(Context context) {
        mRouteNotifEnabled = false;
        mRouteNotifVisible = false;
        mDataBundle = new Bundle();
        mHudBroadcaster = new HudBroadcaster(context);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRouteNotificationController = new RouteNotificationController(context);
        } else {
            mRouteNotificationController = null;
        }
    }

    @Override
    public void send() {
        mHudBroadcaster.send(mDataBundle);
    }

    @Override
    public void showRouteNotification(boolean show) {
        // The flag changes even while disabled, and a repeated call with the same value does
        // nothing. So showing while disabled and then enabling leaves the notification hidden.
        if(mRouteNotifVisible != show) {
            mRouteNotifVisible = show;
            if(mRouteNotificationController != null && mRouteNotifEnabled) {
                mRouteNotificationController.showNotification(show);
                if(mRouteNotificationListener != null) {
                    mRouteNotificationListener.onRouteNotificationDisplayed(show);
                }
            }
        }
    }

    @Override
    public void setRouteNotification(RouteNotificationInstruction notification) {
        // An instruction given while disabled or without a controller is dropped, not kept for
        // later.
        if(mRouteNotificationController != null && mRouteNotifEnabled) {
            mRouteNotificationController.setInstruction(notification);
        }
    }

    @Override
    public void updateValue(String key, int value) {
        mDataBundle.putInt(key, value);
    }

    @Override
    public void updateValue(String key, String value) {
        mDataBundle.putString(key, value);
    }

    @Override
    public void updateValue(String key, int[] value) {
        mDataBundle.putIntArray(key, value);
    }

    @Override
    public void updateValue(String key, long[] value) {
        mDataBundle.putLongArray(key, value);
    }

    @Override
    public void enableRouteNotification(boolean enable) {
        // Hides only a notification that is on screen, meaning enabled, visible and with a
        // controller; otherwise disabling just changes the enabled flag.
        if(!enable && mRouteNotifEnabled && mRouteNotifVisible && mRouteNotificationController != null) {
            mRouteNotificationController.showNotification(false);
            mRouteNotifVisible = false;
            if(mRouteNotificationListener != null) {
                mRouteNotificationListener.onRouteNotificationDisplayed(false);
            }
        }
        mRouteNotifEnabled = enable;
    }
}
