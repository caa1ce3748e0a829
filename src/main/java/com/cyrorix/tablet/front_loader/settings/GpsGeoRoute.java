package com.cyrorix.tablet.front_loader.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;

/**
 * GPS and geo-route section of settings: GPS record interval, geo-route radius and the map flags.
 */
public class GpsGeoRoute {

    private SettingsActivity settingsActivity;
    public int[] buttonIds = {R.id.gps_save_btn}; // ids of every button in gps settings

    public GpsGeoRoute(SettingsActivity settingsActivity) { this.settingsActivity = settingsActivity; }

    public void initGPS(Bundle extras) {
        // The layout must be set first; findViewById below finds nothing before it.
        settingsActivity.setContentView(R.layout.gps_geo_route);
        ((EditText) settingsActivity.findViewById(R.id.gps_interval)).setText(extras.getString("GPSInterval"));
        ((EditText) settingsActivity.findViewById(R.id.geo_route_radius)).setText(extras.getString("GeoRouteRadius"));
        ((CheckBox) settingsActivity.findViewById(R.id.brilabex_disabled_checkbox)).setChecked(extras.getBoolean("brilabexDisabled"));
        ((CheckBox) settingsActivity.findViewById(R.id.draw_map_routes_checkbox)).setChecked(extras.getBoolean("drawMapRoutes"));
    }

    /**
     * Returns the values under the keys MenuActivity reads back; brilabexDisabled goes back as a
     * String because MenuActivity reads it with getString.
     */
    public void applyGpsGeoRoute() {
        Bundle extras = new Bundle();
        extras.putString("GPSInterval", textOrOpened(R.id.gps_interval, "GPSInterval"));
        extras.putString("GeoRouteRadius", textOrOpened(R.id.geo_route_radius, "GeoRouteRadius"));
        extras.putString("brilabexDisabled", String.valueOf(((CheckBox) settingsActivity.findViewById(R.id.brilabex_disabled_checkbox)).isChecked()));
        // Stored as a boolean, unlike brilabexDisabled above.
        extras.putBoolean("drawMapRoutes", ((CheckBox) settingsActivity.findViewById(R.id.draw_map_routes_checkbox)).isChecked());
        Intent resultIntent = new Intent();
        resultIntent.putExtras(extras);
        // Only sets the result; the caller of this activity receives it once the activity
        // finishes.
        settingsActivity.setResult(Activity.RESULT_OK, resultIntent);
    }

    // An empty field keeps the value the screen was opened with.
    private String textOrOpened(int editTextId, String key) {
        String text = ((EditText) settingsActivity.findViewById(editTextId)).getText().toString();
        // Only an exactly empty field falls back, so spaces are kept; the screen must have been
        // started with extras for the fallback.
        return text.equals("") ? settingsActivity.getIntent().getExtras().getString(key) : text;
    }
}
