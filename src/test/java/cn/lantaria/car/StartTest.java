package cn.lantaria.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void welcomeOpensTheWholeMapScreen() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());

        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        assertNotNull(map.findViewById(R.id.frameLayout_amap));
        assertEquals(View.GONE, map.findViewById(R.id.operateMore).getVisibility());
        assertEquals(MapView.class, ((android.view.ViewGroup) map.findViewById(R.id.frameLayout_amap)).getChildAt(0).getClass());
    }
}
