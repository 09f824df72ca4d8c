// Stand-in for AMap's marker options: what a marker shows and where.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    /**
     * Perspective, draggable, icon and icons are stored but nothing reads them, so markers here
     * neither draw, tilt nor drag by them, as AMap's do.
     */
    private boolean perspective;
    private boolean draggable;
    private BitmapDescriptor icon;
    private ArrayList<BitmapDescriptor> icons;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Images the marker shows in turn. */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
