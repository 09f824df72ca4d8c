// Stand-in for AMap's map view: a FrameLayout that holds one AMap and shows its info window as a
// child view. It draws no map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** Tells the map's OnMapLoadedListener, from the main looper, that the map has loaded. */
    public void onCreate(Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                map.loaded();
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Stops the my-location layer, deactivating the map's LocationSource. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
