// Stand-in for AMap's geocoder: answers address and place-name lookups from the local places file.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    /** Coordinate type of points given in AMap's own system. */
    public static final String AMAP = "amap";

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers, on the main looper, with the address of the place nearest to the query's point
     * within its radius (metres); the address's text is null when no place is that near.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.point;
                Places.Place place = Places.nearest(point.getLatitude(), point.getLongitude());
                String address = null;
                if (place != null && Places.distance(point.getLatitude(), point.getLongitude(),
                        place.latitude, place.longitude) <= query.radius) {
                    address = place.address;
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(
                            new RegeocodeResult(new RegeocodeAddress(address)), 0);
                }
            }
        });
    }

    /** Answers, on the main looper, with every place whose name equals the query's name. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
                for (Places.Place place : Places.load()) {
                    if (place.name.equals(query.name)) {
                        found.add(new GeocodeAddress(
                                new LatLonPoint(place.latitude, place.longitude), place.address));
                    }
                }
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(found), 0);
                }
            }
        });
    }
}
