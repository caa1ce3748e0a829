// Stand-in for Google Play services' com.google.android.gms.maps.MapView: an empty view that holds a GoogleMap
// stand-in and, once the view is created, hands it to getMapAsync's callbacks on the main thread. The other
// lifecycle calls have nothing to draw or stop here.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            getMapAsync(callback);
        }
        waiting.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        } else {
            waiting.add(callback);
        }
    }
}
