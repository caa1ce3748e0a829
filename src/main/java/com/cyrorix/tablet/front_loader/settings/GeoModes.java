/*
 * Shows and returns the geo route and geo fence mode settings. initGeoModes sets the two
 * checkboxes from the launching intent's extras. saveGeoModes puts their states back into a
 * RESULT_OK intent under the same keys and finishes the activity.
 */
package com.cyrorix.tablet.front_loader.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;

/**
 * Geo Mode Routing and Fencing Support
 */
public class GeoModes {

    private SettingsActivity settingsActivity;

    public GeoModes(SettingsActivity settingsActivity) { this.settingsActivity = settingsActivity; }

    /**
     * Expects a non-null Bundle; a missing key reads as false, leaving its checkbox unchecked.
     */
    public void initGeoModes(Bundle extras) {
        boolean geoRouteMode = extras.getBoolean("GeoRouteMode"), geoFenceMode = extras.getBoolean("GeoFenceMode"); // current setting for each mode
        ((CheckBox) settingsActivity.findViewById(R.id.geo_route_mode_checkbox)).setChecked(geoRouteMode); // initialize checkbox for route mode
        ((CheckBox) settingsActivity.findViewById(R.id.geo_fence_mode_checkbox)).setChecked(geoFenceMode); // initialize checkbox for fence mode
    }

    public void saveGeoModes() {
        boolean geoRouteMode = ((CheckBox) settingsActivity.findViewById(R.id.geo_route_mode_checkbox)).isChecked(), geoFenceMode = ((CheckBox) settingsActivity.findViewById(R.id.geo_fence_mode_checkbox)).isChecked(); // values of both checkboxes
        Intent resultIntent = new Intent();
        Bundle extras = new Bundle();
        // Key names match those read in initGeoModes, so the caller can pass the result straight
        // back next time.
        extras.putBoolean("GeoRouteMode", geoRouteMode);
        extras.putBoolean("GeoFenceMode", geoFenceMode);
        resultIntent.putExtras(extras);
        settingsActivity.setResult(Activity.RESULT_OK, resultIntent);
        settingsActivity.finish();
    }
}
