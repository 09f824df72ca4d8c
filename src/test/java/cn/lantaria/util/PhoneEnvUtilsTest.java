/*
 * Checks PhoneEnvUtils against Robolectric's device shadows without launching the app. It covers
 * unit conversion and display size under a fixed hdpi qualifier, the app version, and the network
 * and GPS checks. net installs one NetworkInfo for a type and returns all three connection checks
 * in one string, so each step shows how the others react.
 */
package cn.lantaria.util;

import static android.net.ConnectivityManager.*;
import static cn.lantaria.util.PhoneEnvUtils.ConnectionUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** PhoneEnvUtils device facts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEnvUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Only the given type is replaced and the other keeps what an earlier call set, which is why
     * the test first disables the opposite type.
     */
    private String net(int type, boolean available, boolean connected) {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, available, connected));
        return networkIsEnable(ctx) + " " + wifiIsEnable(ctx) + " " + gprsIsEnable(ctx);
    }

    /** dp/px rounding at density 1.5, display size, version. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-hdpi")
    public void unitsDisplayAndVersion() {
        // At density 1.5, 11 dp is 16.5 px and gives 17, 10 dp is exactly 15, and 25 px is about
        // 16.67 dp, giving 17, so the results are rounded rather than truncated.
        assertEquals(17, PhoneEnvUtils.dpTopx(ctx, 11));
        assertEquals(15, PhoneEnvUtils.dpTopx(ctx, 10));
        assertEquals(17, PhoneEnvUtils.pxTodp(ctx, 25));
        // 320 by 480 dp at density 1.5 gives 480 by 720 px.
        assertEquals(480, PhoneEnvUtils.getDisplayWidthPx(ctx));
        assertEquals(720, PhoneEnvUtils.getDisplayHeightPx(ctx));
        assertEquals("1.0", PhoneEnvUtils.getApplicationVersion(ctx));
        assertNull(PhoneEnvUtils.getApplicationVersion(null));
    }

    /** Network, wifi, mobile and GPS state follow the device. */
    @Test
    public void deviceStateFollowsTheShadows() {
        net(TYPE_WIFI, false, false);
        // Available but not connected counts as no network; the next check shows that a connected
        // mobile network enables network and gprs but not wifi.
        assertEquals("false false false", net(TYPE_MOBILE, true, false));
        assertEquals("true false true", net(TYPE_MOBILE, true, true));
        net(TYPE_MOBILE, false, false);
        assertEquals("true false false", net(TYPE_WIFI, true, false));
        assertEquals("true true false", net(TYPE_WIFI, true, true));
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The GPS check follows the shadow's provider flag in both directions.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(gpsIsEnable(ctx));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(gpsIsEnable(ctx));
    }
}
