// Stand-in for AMap's POI detail result type; the stand-in search never produces one.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
