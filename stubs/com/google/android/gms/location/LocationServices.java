// Stand-in for Google Play services' com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {
    /**
     * This client reads the platform LocationManager, not Google Play services.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
