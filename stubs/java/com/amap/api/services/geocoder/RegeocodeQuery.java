// Stand-in for AMap's reverse-geocoding query: a point and a search radius in metres.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** @param latLonType the point's coordinate type, e.g. {@link GeocodeSearch#AMAP} */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
