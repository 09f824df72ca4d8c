// Stand-in helper shared by the geocoding and POI search stand-ins: the local places file and
// distances between points.
package com.amap.api.services.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    /** System property naming the places file; relative paths are read from the working directory. */
    public static final String PATH_PROPERTY = "amap.places";

    public static final String DEFAULT_PATH = "stubs/data/places.tsv";

    /** One line of the places file. */
    public static final class Place {
        public final String name;
        public final String address;
        public final String kind;
        public final double latitude;
        public final double longitude;

        Place(String name, String address, String kind, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.kind = kind;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private Places() {
    }

    /**
     * Reads the places file: tab-separated name, address, kind, latitude, longitude, under a header
     * line. Blank lines and lines starting with # are skipped.
     */
    public static List<Place> load() {
        Path path = Paths.get(System.getProperty(PATH_PROPERTY, DEFAULT_PATH));
        List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read places file " + path.toAbsolutePath(), e);
        }
        List<Place> places = new ArrayList<Place>();
        boolean header = true;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (header) {
                header = false;
                continue;
            }
            String[] f = line.split("\t");
            places.add(new Place(f[0], f[1], f[2], Double.parseDouble(f[3]),
                    Double.parseDouble(f[4])));
        }
        return places;
    }

    /** The place nearest to the point, or null when there are none. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = 0;
        for (Place place : load()) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (best == null || d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
    }
}
