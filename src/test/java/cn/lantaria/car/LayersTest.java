package cn.lantaria.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.amap.api.maps.model.Marker;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My location and the taxi, promotion and bus-stop layers on the map. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest extends AppTestSupport {

    static final List<String> TAXIS = Arrays.asList("陕A·T1234", "陕A·T2358", "陕A·T3471", "陕A·T4586", "陕A·T5692", "陕A·T6703");

    static void click(MapActivity map, int id) {
        map.findViewById(id).performClick();
    }

    static String shown(MapActivity map, String key) throws Exception {
        Marker marker = map.aMap.getInfoWindowMarker();
        return new JSONObject(marker.getTitle()).getString(key);
    }

    /** A fix sets my point and address; imgMyLocation then shows the 我的位置 marker with its info window. */
    @Test
    public void fixGivesMyLocationAndItsMarker() throws Exception {
        MapActivity map = launch();
        click(map, R.id.imgMyLocation);
        assertTrue(map.aMap.getMarkers().isEmpty());
        fix(map, LAT, LNG);
        waitFor(() -> map.MyAddress != null);
        assertEquals(LAT, map.MylatLonPoint.getLatitude(), 1e-9);
        assertEquals(LNG, map.MylatLonPoint.getLongitude(), 1e-9);
        assertEquals("陕西省 西安市 雁塔区 长安南路1号附近", map.MyAddress);
        click(map, R.id.imgMyLocation);
        assertEquals("我的位置", shown(map, "title"));
        assertEquals(map.MyAddress, new JSONObject(map.aMap.getInfoWindowMarker().getSnippet()).getString("snippet"));
        assertEquals(LAT, map.aMap.getCameraTarget().latitude, 1e-9);
    }

    /** A fix with no place within 100 m gives an empty address. */
    @Test
    public void fixAwayFromPlacesGivesAnEmptyAddress() {
        MapActivity map = launch();
        fix(map, 34.30, LNG);
        waitFor(() -> map.MyAddress != null);
        assertEquals("", map.MyAddress);
    }

    /** The six taxis show nearest first. */
    @Test
    public void taxisShowNearestFirst() {
        MapActivity map = launchWithLayers();
        assertEquals(TAXIS, markers(map, map.taxi_marker));
    }

    /** The empty / occupied / all choice, re-queried on leaving the settings panel, filters the taxis. */
    @Test
    public void taxiFilterShowsFreeOrOccupiedOrAll() {
        MapActivity map = launchWithLayers();
        click(map, R.id.more);
        filter(map, R.id.taxi_kong, "陕A·T1234", "陕A·T3471", "陕A·T5692", "陕A·T6703");
        filter(map, R.id.taxi_zhong, "陕A·T2358", "陕A·T4586");
        filter(map, R.id.taxi_all, TAXIS.toArray(new String[0]));
    }

    static void filter(MapActivity map, int choice, String... taxis) {
        click(map, R.id.tv_setting);
        click(map, choice);
        click(map, R.id.tv_back);
        waitFor(() -> markers(map, map.taxi_marker).equals(Arrays.asList(taxis)));
    }

    /** Unchecking taxis clears their markers and stops their timer (and promotions clear too). */
    @Test
    public void uncheckingTaxisClearsThemAndStopsTheTimer() {
        MapActivity.UPDATE_TIMESPACE = 1000;
        MapActivity map = launchWithLayers();
        List<?> taxis = map.markerMap.get(map.taxi_marker);
        waitFor(() -> map.markerMap.get(map.taxi_marker) != taxis);
        click(map, R.id.taxi);
        assertTrue(markers(map, map.taxi_marker).isEmpty());
        for (int k = 0; k < 3; k++) {
            List<?> sales = map.markerMap.get(map.cuxiao_marker);
            waitFor(() -> map.markerMap.get(map.cuxiao_marker) != sales);
        }
        assertTrue(map.markerMap.get(map.taxi_marker).isEmpty() && markers(map, map.taxi_marker).isEmpty());
        assertEquals(4, markers(map, map.cuxiao_marker).size());
        click(map, R.id.cuxiao);
        assertTrue(markers(map, map.cuxiao_marker).isEmpty());
    }

    /** The boxes and leaving the settings before any fix wait for it; the fix then shows the layers. */
    @Test
    public void boxesBeforeAFixWaitForIt() {
        MapActivity map = launch();
        for (int id : new int[] {R.id.taxi, R.id.taxi, R.id.bus, R.id.cuxiao, R.id.cuxiao, R.id.more, R.id.tv_setting, R.id.tv_back}) {
            click(map, id);
        }
        fix(map, LAT, LNG);
        waitFor(() -> markers(map, map.taxi_marker).size() == 6 && markers(map, map.cuxiao_marker).size() == 4);
    }

    /** Once the screen is destroyed, the taxis and promotions are no longer fetched. */
    @Test
    public void destroyStopsTheUpdates() throws Exception {
        MapActivity.UPDATE_TIMESPACE = 1000;
        MapActivity map = launchWithLayers();
        map.onDestroy();
        Thread.sleep(1500);
        idle();
        List<?> taxis = map.markerMap.get(map.taxi_marker), sales = map.markerMap.get(map.cuxiao_marker);
        Thread.sleep(2500);
        idle();
        assertTrue(taxis == map.markerMap.get(map.taxi_marker) && sales == map.markerMap.get(map.cuxiao_marker));
    }

    /** Four promotions show; the rolling text shows one after another, and its click shows that one's info window. */
    @Test
    public void promotionsRollAndShowTheirMarker() throws Exception {
        MapActivity map = launchWithLayers();
        assertEquals(Arrays.asList("小寨餐馆午市特惠", "书香书店周末满减", "快洁洗车开业酬宾", "星光影院会员日"), markers(map, map.cuxiao_marker));
        TextView name = map.findViewById(R.id.cuxiaoMsgTexts);
        TextView remark = map.findViewById(R.id.cuxiaoMsgText);
        waitFor(() -> name.length() > 0);
        assertEquals("小寨餐馆午市特惠", name.getText().toString());
        assertEquals("午市套餐八折", remark.getText().toString());
        click(map, R.id.view_showCuxiaoMsg);
        assertEquals("201", shown(map, "id"));
        waitFor(() -> name.getText().toString().equals("书香书店周末满减"));
        assertEquals("满100减20", remark.getText().toString());
    }

    /** Checking bus shows the stops within 1 km; unchecking clears them and checking again shows them once. */
    @Test
    public void busStopsWithinTheRangeShow() {
        MapActivity map = launch();
        fix(map, LAT, LNG);
        List<String> stops = Arrays.asList("小寨公交站", "长安南路公交站");
        for (int k = 0; k < 2; k++) {
            click(map, R.id.bus);
            waitFor(() -> markers(map, map.bus_marker).equals(stops));
            click(map, R.id.bus);
            assertTrue(markers(map, map.bus_marker).isEmpty());
        }
    }
}
