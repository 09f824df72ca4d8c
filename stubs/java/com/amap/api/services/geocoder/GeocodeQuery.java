// Stand-in for AMap's geocoding query: a place name to look up.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String name;

    /** @param city where to look; the stand-in looks through the whole places file */
    public GeocodeQuery(String name, String city) {
        this.name = name;
    }
}
