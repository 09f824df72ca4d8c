// Stand-in for AMap's map controls settings: keeps the values set.
package com.amap.api.maps;

/**
 * Setters only store flags and change no map controls, as AMap's do.
 */
public class UiSettings {
    private boolean compassEnabled;
    private boolean rotateGesturesEnabled;
    private boolean scaleControlsEnabled;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
