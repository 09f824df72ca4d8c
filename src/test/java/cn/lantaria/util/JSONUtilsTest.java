/*
 * Feeds JSONUtils live replies from the stub backend and variants of them edited by hand. set
 * changes one key, either on the envelope when i is below 0 or on one entry of the data array, so
 * each failure case differs from a good reply in one field. The tests cover parsing cars and
 * sales, writing cars back and reading them again, the flag-false toast, stopping at the first bad
 * entry, and null or empty input.
 */
package cn.lantaria.util;

import static cn.lantaria.util.JSONUtils.*;
import static org.junit.Assert.*;

import android.content.Context;

import cn.lantaria.car.AppTestSupport;
import cn.lantaria.net.URLConnectionExecute;
import cn.lantaria.params.ResourcesParams.Net;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** JSONUtils converts cars, types, messages and sales as its comments say. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest extends AppTestSupport {

    private final Context ctx = RuntimeEnvironment.getApplication();

    static String reply(String url) throws Exception {
        // A distance of 300 km gives replies with all six cars and four sales, unlike the 1 km
        // queries in the other tests.
        return URLConnectionExecute.execute(url, Map.of("serverId", "2071", "lat", "34.22", "lng", "108.95", "distance", "300"));
    }

    /**
     * With org.json, putting a null value removes the key, which is how callers delete a field.
     */
    static String set(String json, int i, String key, Object value) throws Exception {
        JSONObject o = new JSONObject(json);
        (i < 0 ? o : o.getJSONArray("data").getJSONObject(i)).put(key, value);
        return o.toString();
    }

    /** The server's replies become cars and sales. */
    @Test
    public void serverRepliesBecomeCarsAndSales() throws Exception {
        var cars = parseMonitorResult(ctx, reply(Net.URL_UPDATE_POSITION), "data");
        var c = cars.get(2);
        // All the fields go into one string so a mismatch shows every value at once; lat goes
        // through floatValue so its float text matches the expected 34.208.
        assertEquals("6 103 陕A·T3471 02985550103 出租车 现代伊兰特 1 2026-12-16 10:00:00 1.411 " + 34.208f, cars.size() + " "
                + c.getCarId() + " " + c.getCarNum() + " " + c.getMobile2() + " " + c.getCarType() + " " + c.getVhcBrand()
                + " " + c.getLoadState() + " " + c.getReceiveTime() + " " + c.getDistance() + " " + c.getLat().floatValue());
        var sales = parseSalesResult(ctx, reply(Net.URL_LOAD_SALES), "data");
        var s = sales.get(0);
        assertEquals("4 201 小寨餐馆午市特惠 2026-12-01 09:00:00 午市套餐八折 02985550201 0.577", sales.size() + " " + s.getId()
                + " " + s.getName() + " " + s.getCreateTime() + " " + s.getRemark() + " " + s.getPhone() + " " + s.getDistance());
    }

    /** Written cars read back whole. */
    @Test
    public void writtenCarsReadBack() throws Exception {
        var cars = parseMonitorResult(ctx, reply(Net.URL_UPDATE_POSITION), "data");
        String one = parseObjToJSON(cars.get(2));
        // Writing a car, reading it back and writing it again must give the same text, so no field
        // is lost or reformatted.
        assertEquals(one, parseObjToJSON(parseJSONToObj(one)));
        String all = parseListToJSON(cars);
        assertEquals(all, parseListToJSON(parseJSONToList(ctx, all, "data")));
        // parseObjToResultJSON wraps one car in the same data envelope that parseListToJSON
        // writes, so the list reader accepts it.
        var back = parseJSONToList(ctx, parseObjToResultJSON(cars.get(2)), "data");
        assertEquals("{\"data\":[" + one + "]}", parseListToJSON(back));
    }

    /** Car types and messages, up to a bad entry. */
    @Test
    public void carTypesAndMessages() {
        // The second type lacks vhcType, so parsing stops there: the first type is kept and the
        // valid third is dropped.
        var types = parseCarTypeToList("{\"types\":[{\"id\":3,\"vhcType\":\"出租车\"},{\"id\":4},{\"id\":5,\"vhcType\":\"x\"}]}", "types");
        assertEquals("13出租车", types.size() + "" + types.get(0).getId() + types.get(0).getCarType());
        // The bad createTime in the second message stops parsing, so only the first message is
        // kept.
        var msgs = parseCarHisrotyMessage("{\"m\":[{\"content\":\"到了\",\"createTime\":\"2026-12-16 10:00:00\"},"
                + "{\"content\":\"b\",\"createTime\":\"bad\"}]}", "m");
        assertEquals("1到了2026-12-16 10:00:00", msgs.size() + msgs.get(0).getMessage()
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msgs.get(0).getUpdateTime()));
        // An empty key finds no array and gives an empty list instead of an error.
        assertTrue(parseCarTypeToList("{\"data\":[]}", "").isEmpty());
    }

    /** Flag false toasts msg, no list; all envelope keys needed. */
    @Test
    public void flagFalseToastsTheMsg() throws Exception {
        String cars = reply(Net.URL_UPDATE_POSITION);
        // Flag false toasts the envelope's msg and gives an empty list, for cars and sales alike.
        assertTrue(parseMonitorResult(ctx, set(set(cars, -1, "flag", false), -1, "msg", "无车"), "data").isEmpty());
        assertEquals("无车", ShadowToast.getTextOfLatestToast());
        assertTrue(parseSalesResult(ctx, set(set(reply(Net.URL_LOAD_SALES), -1, "flag", false), -1, "msg", "无促销"), "data").isEmpty());
        assertEquals("无促销", ShadowToast.getTextOfLatestToast());
        // Removing code also gives an empty list but no toast, since the count stays at the two
        // flag-false toasts.
        assertTrue(parseMonitorResult(ctx, set(cars, -1, "code", null), "data").isEmpty());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** A bad entry keeps those before it; parseJSONToObj gives null. */
    @Test
    public void badEntryKeepsThoseBefore() throws Exception {
        String cars = reply(Net.URL_UPDATE_POSITION);
        // Dropping a field from entry 2 keeps entries 0 and 1, and a bad gpsTime in entry 1 keeps
        // only entry 0.
        assertEquals(2, parseMonitorResult(ctx, set(cars, 2, "vhcBrand", null), "data").size());
        assertEquals(1, parseMonitorResult(ctx, set(cars, 1, "gpsTime", "bad"), "data").size());
        assertEquals(1, parseSalesResult(ctx, set(reply(Net.URL_LOAD_SALES), 1, "userId", null), "data").size());
        String all = parseListToJSON(parseMonitorResult(ctx, cars, "data"));
        // Entries written by parseListToJSON must read back with parseJSONToList; removing
        // carTypeInfo from entry 3 keeps three of the six.
        assertEquals(3, parseJSONToList(ctx, set(all, 3, "carTypeInfo", null), "data").size());
        String one = new JSONObject(all).getJSONArray("data").getString(0);
        // Renaming one key or spoiling the time makes the single-car reader return null rather
        // than a partial car.
        assertNull(parseJSONToObj(one.replace("\"sex\"", "\"x\"")));
        assertNull(parseJSONToObj(one.replace("2026-12-16 09:59:30", "bad")));
    }

    /** Null and empty inputs. */
    @Test
    public void nullAndEmptyInputs() {
        assertTrue(parseMonitorResult(ctx, null, "data").isEmpty());
        assertTrue(parseSalesResult(ctx, "", "data").isEmpty());
        assertTrue(parseJSONToList(ctx, null, "data").isEmpty());
        assertNull(parseJSONToObj(""));
        assertNull(parseObjToJSON(null));
        assertNull(parseObjToResultJSON(null));
        assertEquals("{}", parseListToJSON(null));
        assertEquals("{\"data\":[]}", parseListToJSON(new ArrayList<>()));
    }
}
