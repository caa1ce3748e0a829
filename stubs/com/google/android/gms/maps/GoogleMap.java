// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap, a map renderer that is not rebuilt:
// it only records the lines drawn on it; markers and the camera are taken and not shown.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<List<LatLng>> polylines = new ArrayList<>();

    public void addMarker(MarkerOptions options) {
    }

    /**
     * Play services returns the Polyline drawn; this returns nothing.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options.getPoints());
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void clear() {
        polylines.clear();
    }

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }
}
