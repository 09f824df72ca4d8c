// Stand-in for AMap's location manager: listens to Android's LocationManager and hands each fix
// on as an AMapLocation, with its region taken from the nearest place in the local places file.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager manager;
    private final Map<AMapLocationListener, List<LocationListener>> forwarders =
            new HashMap<AMapLocationListener, List<LocationListener>>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Sends the fixes of an Android provider ("gps", "network", ...) to the listener, or of all
     * providers but "passive" when the name is none of them (e.g. "lbs"); the passive provider
     * passes on the others' fixes, which would then come twice. Fixes arrive on the main looper.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        if (manager.getAllProviders().contains(provider)) {
            providers.add(provider);
        } else {
            providers.addAll(manager.getAllProviders());
            providers.remove(LocationManager.PASSIVE_PROVIDER);
        }
        List<LocationListener> registered = new ArrayList<LocationListener>();
        for (String name : providers) {
            LocationListener forwarder = forwarder(listener);
            manager.requestLocationUpdates(name, minTime, minDistance, forwarder,
                    Looper.getMainLooper());
            registered.add(forwarder);
        }
        forwarders.put(listener, registered);
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> registered = forwarders.remove(listener);
        if (registered != null) {
            for (LocationListener forwarder : registered) {
                manager.removeUpdates(forwarder);
            }
        }
    }

    /** Stops every listener's updates. */
    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(forwarders.keySet())) {
            removeUpdates(listener);
        }
    }

    private static LocationListener forwarder(final AMapLocationListener listener) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                Places.Place place = Places.nearest(fix.getLatitude(), fix.getLongitude());
                listener.onLocationChanged(new AMapLocation(fix, place == null ? null : place.address));
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
    }
}
