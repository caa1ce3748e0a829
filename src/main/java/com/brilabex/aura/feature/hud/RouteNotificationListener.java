/*
 * Told true when the route notification is shown and false when it is hidden.
 */
package com.brilabex.aura.feature.hud;

public interface RouteNotificationListener {
    void onRouteNotificationDisplayed(boolean show);
}
