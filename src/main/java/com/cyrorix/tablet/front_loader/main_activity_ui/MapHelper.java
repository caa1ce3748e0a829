package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilabex.aura.embedded.BrilabexFragmentSupportV4;
import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * The map beside the scales on the main screen (TruckState showMapScales), in map_parent. With
 * navigation on (TruckState brilabexDisabled false) it is the navigation SDK's fragment, which is
 * sent the stops to go to; otherwise a map that shows the truck and the stop chosen, with the line
 * to it when TruckState drawMapRoutes is set.
 */
public class MapHelper {
    private static final float ZOOM = 15;
    private static MapHelper instance;
    private MainActivity mainActivity;
    private GoogleMap map;
    private MapView mapView;
    private boolean naviStarted;
    private Handler waitForLatLonUpdateHandler = new Handler();
    private Runnable waitForLatLonUpdateRunnable;

    private MapHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public static MapHelper getInstance(MainActivity mainActivity) {
        if (instance == null || instance.mainActivity != mainActivity) {
            instance = new MapHelper(mainActivity);
        }
        return instance;
    }

    /**
     * Puts the navigation fragment or the map into map_parent, as brilabexDisabled says, replacing
     * the other one. The map reaches MainActivity.onMapReady once it is ready.
     */
    public void initValues() {
        mainActivity.brilabexEnabled = !mainActivity.truckState.optBoolean("brilabexDisabled");
        ViewGroup mapParent = mainActivity.findViewById(R.id.map_parent);
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        if (mainActivity.brilabexEnabled) {
            if (mainActivity.brilabexFragment == null) {
                onDestroy();
                mapParent.removeView(mapView);
                mapView = null;
                map = null;
                mainActivity.brilabexFragment = new BrilabexFragmentSupportV4();
                mainActivity.brilabexFragment.setCallback(new BrilabexNaviCallback(mainActivity));
                fragmentManager.beginTransaction().add(R.id.map_parent, mainActivity.brilabexFragment).commit();
            }
        } else if (mapView == null) {
            if (mainActivity.brilabexFragment != null) {
                fragmentManager.beginTransaction().remove(mainActivity.brilabexFragment).commit();
                mainActivity.brilabexFragment = null;
                naviStarted = false;
            }
            mapView = new MapView(mainActivity);
            mapView.onCreate(null);
            mapParent.addView(mapView);
            mapView.getMapAsync(mainActivity);
        }
    }

    /**
     * Called on resume: follows a change of brilabexDisabled made in the settings, and starts the
     * navigation once its fragment is attached.
     */
    public void checkBrilabexEnabled() {
        initValues();
        if (mapView != null) {
            mapView.onResume();
        }
        if (mainActivity.brilabexEnabled && !naviStarted) {
            mainActivity.getSupportFragmentManager().executePendingTransactions();
            mainActivity.brilabexFragment.startNavi();
            naviStarted = true;
        }
    }

    /**
     * The plain map is told of the screen's pause and end, as its view needs; it resumes in
     * checkBrilabexEnabled.
     */
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private boolean positionKnown() {
        return mainActivity.currentLatitude != 0 && mainActivity.currentLongitude != 0;
    }

    public void setMap(GoogleMap googleMap) {
        map = googleMap;
    }

    /**
     * Marks the truck on the map and centres the map on it, once its position is known.
     */
    public void onMapReady() {
        if (map != null) {
            map.clear();
            if (positionKnown()) {
                LatLng truck = new LatLng(mainActivity.currentLatitude, mainActivity.currentLongitude);
                map.addMarker(new MarkerOptions().position(truck).title(mainActivity.currentTruckName));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(truck, ZOOM));
            }
        }
    }

    /**
     * Waits, a second at a time, for the first position fix and then shows it on the map.
     */
    public void scheduleWaitForLatLonUpdate() {
        waitForLatLonUpdateRunnable = () -> {
            if (positionKnown()) {
                onMapReady();
            } else {
                waitForLatLonUpdateHandler.postDelayed(waitForLatLonUpdateRunnable, 1000);
            }
        };
        waitForLatLonUpdateHandler.postDelayed(waitForLatLonUpdateRunnable, 1000);
    }

    public void removeWaitForLatLonUpdateHandler() {
        waitForLatLonUpdateHandler.removeCallbacks(waitForLatLonUpdateRunnable);
    }

    public void setDrawerItemMapText() {
        MenuItem item = ((NavigationView) mainActivity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_map);
        item.setTitle(mainActivity.truckState.optBoolean("showMapScales") ? "Hide Map" : "Show Map");
    }

    /**
     * The map takes half of the main area while it is shown, and no room otherwise.
     */
    public void changeMapViewsWeight() {
        View mapParent = mainActivity.findViewById(R.id.map_parent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mapParent.getLayoutParams();
        params.weight = mainActivity.truckState.optBoolean("showMapScales") ? 1 : 0;
        mapParent.setLayoutParams(params);
    }

    /**
     * Sends the stop to the navigation as an Intent, which the SDK reads as it reads any other:
     * drive there (google.navigation:) when navigate is set, else show it (geo:).
     */
    public void brilabexNavigateToWayPoint(String lat, String lon, boolean navigate) {
        Uri uri = Uri.parse((navigate ? "google.navigation:q=" : "geo:") + lat + "," + lon);
        mainActivity.brilabexFragment.onNewIntent(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Shows the truck and the stop on the map, with the line between them when drawMapRoutes is set.
     */
    public void drawRouteToDestination(String lat, String lon) {
        if (map != null) {
            LatLng stop = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            onMapReady();
            map.addMarker(new MarkerOptions().position(stop));
            if (mainActivity.truckState.optBoolean("drawMapRoutes") && positionKnown()) {
                map.addPolyline(new PolylineOptions().add(new LatLng(mainActivity.currentLatitude, mainActivity.currentLongitude), stop));
            }
        }
    }
}
