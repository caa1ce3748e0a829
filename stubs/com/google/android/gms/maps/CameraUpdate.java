// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move, not carried out.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
