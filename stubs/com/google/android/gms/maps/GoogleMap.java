// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap, a map renderer that is not rebuilt:
// it only records what is drawn on it (markers, polylines) and where its camera points.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final class Marker {
        public final LatLng position;
        public final String title;

        Marker(LatLng position, String title) {
            this.position = position;
            this.title = title;
        }
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<List<LatLng>> polylines = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    public Marker addMarker(LatLng position, String title) {
        Marker marker = new Marker(position, title);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(List<LatLng> points) {
        polylines.add(new ArrayList<>(points));
    }

    public void moveCamera(LatLng target, float zoom) {
        cameraTarget = target;
        cameraZoom = zoom;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
