// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions: the map stand-in shows no
// markers, so the options are taken and not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
