// Stand-in for AMap's POI search: finds places from the local places file around a centre.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** What to search for, and which page of the answer to give. */
    public static class Query {
        final String keyword;
        int pageSize = 20;
        int pageNum;

        /**
         * @param type kind of place; the stand-in matches the keyword against name and kind only
         * @param city where to search; the stand-in searches the whole places file
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Page numbers start at 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle to search in. */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /** @param radius metres */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers, on the main looper, with the query's page of the places whose name or kind
     * contains the keyword and that lie within the bound, nearest first.
     */
    public void searchPOIAsyn() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> matches = new ArrayList<PoiItem>();
                double lat = bound.center.getLatitude();
                double lng = bound.center.getLongitude();
                for (Places.Place place : Places.load()) {
                    if (!place.name.contains(query.keyword) && !place.kind.contains(query.keyword)) {
                        continue;
                    }
                    double d = Places.distance(lat, lng, place.latitude, place.longitude);
                    if (d <= bound.radius) {
                        matches.add(new PoiItem(place.name, place.address,
                                new LatLonPoint(place.latitude, place.longitude),
                                (int) Math.round(d)));
                    }
                }
                Collections.sort(matches, new Comparator<PoiItem>() {
                    @Override
                    public int compare(PoiItem a, PoiItem b) {
                        return Integer.compare(a.getDistance(), b.getDistance());
                    }
                });
                int pageCount = (matches.size() + query.pageSize - 1) / query.pageSize;
                int from = Math.min(query.pageNum * query.pageSize, matches.size());
                int to = Math.min(from + query.pageSize, matches.size());
                ArrayList<PoiItem> page = new ArrayList<PoiItem>(matches.subList(from, to));
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, pageCount, page), 0);
                }
            }
        });
    }
}
