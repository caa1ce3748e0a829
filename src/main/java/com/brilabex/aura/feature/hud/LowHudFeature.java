/*
 * HUD contract: values are staged by key and pushed with send, while the route notification is
 * enabled, shown and filled through separate calls.
 */
package com.brilabex.aura.feature.hud;

import android.content.Context;

import com.brilabex.aura.notification.route.RouteNotificationInstruction;

public abstract class LowHudFeature {
    /**
     * Null until a listener is set, so implementations check it before each call.
     */
    protected RouteNotificationListener mRouteNotificationListener = null;

    /**
     * Always builds LowHudFeatureBase, which uses the context for its broadcaster.
     */
    public static LowHudFeature createInstance(Context context) {
        return new LowHudFeatureBase(context);
    }

    public abstract void updateValue(String key, int value);
    public abstract void updateValue(String key, String value);
    public abstract void updateValue(String key, int[] value);
    public abstract void updateValue(String key, long[] value);
    public abstract void send();
    public abstract void enableRouteNotification(boolean enable);
    public abstract void showRouteNotification(boolean show);
    public abstract void setRouteNotification(RouteNotificationInstruction notification);

    public void setRouteNotificationListener(RouteNotificationListener listener) {
        mRouteNotificationListener = listener;
    }
}
