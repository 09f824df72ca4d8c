package cn.lantaria.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.BackendServer;

import cn.lantaria.util.DataUtil;

import com.amap.api.maps.model.Marker;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * The steps the app's tests share: the backend and report stand-ins on this machine, the launch as
 * the host does it (Welcome, then the MapActivity it starts), a location fix given through the
 * host, and running the main looper while the app's threads work.
 */
public abstract class AppTestSupport {

    /** The stand-ins' centre: the taxis, promotions and places lie around it. */
    static final double LAT = 34.22, LNG = 108.95;

    static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's static state as a fresh process has it. */
    @Before
    public void freshProcess() {
        MapActivity.VHC_STATE = 2;
        MapActivity.UPDATE_TIMESPACE = 30 * 1000;
        MapActivity.myPhoneNumber = "";
        DataUtil.what_marker_info = 0;
        DataUtil.InfoIdOrName = "";
        DataUtil.salesList_Static = null;
    }

    static MapActivity launch() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MapActivity.class, next).setup().get();
    }

    /** Launches, gives a fix at the centre and waits for the taxis and promotions to show. */
    static MapActivity launchWithLayers() {
        MapActivity map = launch();
        fix(map, LAT, LNG);
        waitFor(() -> !markers(map, map.taxi_marker).isEmpty() && !markers(map, map.cuxiao_marker).isEmpty());
        return map;
    }

    static void fix(Context context, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in real time until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The titles of the map's markers of one layer (titleId 1 my location, 2 taxi, 3 bus, 4 sale). */
    static List<String> markers(MapActivity map, int titleId) {
        List<String> titles = new ArrayList<String>();
        try {
            for (Marker marker : map.aMap.getMarkers()) {
                JSONObject title = new JSONObject(marker.getTitle());
                if (title.getInt("titleId") == titleId) {
                    titles.add(title.getString("title"));
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return titles;
    }
}
