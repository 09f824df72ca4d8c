/*
 * Checks the settings panel's step buttons and their bounds. Each click moves a setting by one
 * unit, and a step past a bound is refused with a toast. Tapping back re-runs the layer queries
 * with the new ranges. The interval is read from MapActivity's static field in milliseconds and
 * the ranges from their labels in km. Each test sets map before calling the helpers, because they
 * all read it.
 */
package cn.lantaria.car;

import static org.junit.Assert.*;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings panel's limits and the re-query on leaving it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    MapActivity map;

    /**
     * performClick runs the listener at once, so times clicks move a setting by that many steps
     * unless a bound stops it.
     */
    void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            map.findViewById(id).performClick();
        }
    }

    String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /**
     * Like search, the settings entry is reached through the more menu.
     */
    void openSettings() {
        click(R.id.more, 1);
        click(R.id.tv_setting, 1);
    }

    /** The interval stays at 30 s or more. */
    @Test
    public void intervalNotBelow30Seconds() {
        map = launchWithLayers();
        openSettings();
        // The interval starts at its 30 s floor, so one step down is refused and 30000 stays. One
        // step up gives the label 31 and 31000 ms, so each step is one second.
        click(R.id.time_down, 1);
        assertEquals("不能小于30秒", ShadowToast.getTextOfLatestToast());
        assertEquals(30000, MapActivity.UPDATE_TIMESPACE);
        click(R.id.time_up, 1);
        assertEquals("31", text(R.id.time_bound));
        assertEquals(31000, MapActivity.UPDATE_TIMESPACE);
    }

    /** Taxi and promotion ranges stop at 1 km, and leaving re-queries with them. */
    @Test
    public void taxiAndSaleRangesNotBelow1Km() {
        map = launchWithLayers();
        openSettings();
        click(R.id.taxi_down, 300);
        assertEquals("不能小于1KM", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.taxi_bound));
        click(R.id.tv_back, 1);
        // At 1 km only one taxi is near enough; the marker titles are compared as an ordered list.
        waitFor(() -> markers(map, map.taxi_marker).equals(Arrays.asList("陕A·T1234")));
        click(R.id.tv_setting, 1);
        click(R.id.cuxiao_down, 299);
        // Clearing the recorded toasts means the assertion can only see a toast raised by the
        // single click that follows.
        ShadowToast.reset();
        click(R.id.cuxiao_down, 1);
        assertEquals("不能小于1KM", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_back, 1);
        // Leaving settings re-queries promotions with the 1 km range, which shows two markers.
        waitFor(() -> markers(map, map.cuxiao_marker).size() == 2);
    }

    /** The bus range stays within 1..5 km, and leaving searches again within it. */
    @Test
    public void busRangeWithin1To5Km() {
        map = launchWithLayers();
        click(R.id.bus, 1);
        waitFor(() -> markers(map, map.bus_marker).size() == 2);
        openSettings();
        // The refused first step shows the bus range starts at 1 km, so four steps up reach the 5
        // km ceiling, and a fifth is refused.
        click(R.id.bus_down, 1);
        assertEquals("不能小于1KM", ShadowToast.getTextOfLatestToast());
        click(R.id.bus_up, 4);
        assertEquals("5", text(R.id.bus_buond));
        click(R.id.bus_up, 1);
        assertEquals("不能大于5KM", ShadowToast.getTextOfLatestToast());
        // Two steps down leave 3 km, and the search run on back finds six stops instead of the two
        // found at the start.
        click(R.id.bus_down, 2);
        click(R.id.tv_back, 1);
        waitFor(() -> markers(map, map.bus_marker).size() == 6);
    }
}
