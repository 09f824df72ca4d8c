// Stand-in for AMap's point of interest: one place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final int distance;

    /**
     * @param title    the place's name
     * @param snippet  the place's address
     * @param distance metres from the search centre
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /** Metres from the search centre. */
    public int getDistance() {
        return distance;
    }
}
