/*
 * Checks the info windows of taxi and promotion markers. With a saved phone number, showing a
 * window and clicking its phone icon each send a UDP report, and the click also starts a call to
 * the marker's number. Without a saved number nothing is sent and PhoneActivity opens. A taxi with
 * no phone hides its icon, refreshOverlay shows the remembered window again, and close clears both
 * the window and the remembered marker.
 */
package cn.lantaria.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lantaria.util.DataUtil;

import com.amap.api.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A marker's info window, its UDP reports, phone icon and close button. */
@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest extends AppTestSupport {

    /**
     * Finds the marker whose title JSON has that id, shows its window and returns the window view.
     * optString also matches a numeric id such as 102, and when nothing matches the test fails
     * with the id.
     */
    static View show(MapActivity map, String id) throws Exception {
        for (Marker m : map.aMap.getMarkers()) {
            if (id.equals(new JSONObject(m.getTitle()).optString("id"))) {
                m.showInfoWindow();
                return map.findViewById(R.id.info_window);
            }
        }
        throw new AssertionError(id);
    }

    /** With my number saved, taxi and sale windows report clicks and calls. */
    @Test
    public void savedNumberReportsClicksAndCalls() throws Exception {
        // Saved before launch so that the app reads the number at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putString("phoneNumber", "13911112222").commit();
        MapActivity map = launchWithLayers();
        // The reports carry my address, so they are awaited only once the address is known.
        waitFor(() -> map.MyAddress != null);
        String tail = ",13911112222,34.22,108.95,陕西省 西安市 雁塔区 长安南路1号附近,2071#";
        // Showing the window alone sends the CLICK report; the phone icon then adds the CALL
        // report and starts the call.
        View window = show(map, "101");
        waitFor(() -> server.udpMessages().contains("#CLICKTAXI,101" + tail));
        window.findViewById(R.id.phone_ico).performClick();
        waitFor(() -> server.udpMessages().contains("#CALLTAXI,101" + tail));
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000101", call.getDataString());
        window = show(map, "201");
        waitFor(() -> server.udpMessages().contains("#CLICKSALE,201" + tail));
        window.findViewById(R.id.phone_ico).performClick();
        waitFor(() -> server.udpMessages().contains("#CALLSALE,201" + tail));
        assertEquals("tel:02985550201", shadowOf(map).getNextStartedActivity().getDataString());
    }

    /** No number saved sends nothing and asks for it; no taxi phone hides the icon; close resets. */
    @Test
    public void withoutNumbersAndClose() throws Exception {
        MapActivity map = launchWithLayers();
        show(map, "101").findViewById(R.id.phone_ico).performClick();
        assertEquals("", map.udpMsg);
        assertEquals(PhoneActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        View window = show(map, "102");
        assertEquals("未获取到电话号码", ((TextView) window.findViewById(R.id.phone)).getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.phone_ico).getVisibility());
        map.refreshOverlay();
        // The window shown is still taxi 102's, found again from the remembered id.
        assertTrue(map.aMap.getInfoWindowMarker().getTitle().contains("\"id\":102"));
        map.findViewById(R.id.close).performClick();
        assertNull(map.aMap.getInfoWindowMarker());
        assertEquals(0, DataUtil.what_marker_info);
        assertEquals("", DataUtil.InfoIdOrName);
    }
}
