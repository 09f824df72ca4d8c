/*
 * The host's part of starting the app (README: "Start the app"), standing in for a phone: it
 * starts the backend and report stand-ins, launches the launcher activity Welcome under
 * Robolectric with its SD card mounted, gives one location fix (settings app.lat, app.lng), runs the main looper for
 * app.seconds, prints what the screen then holds, saves a PNG of it (app.png) and stops the
 * stand-ins. Run with: mvn -q test -Dtest=AppHost
 */
package cn.lantaria.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.amap.api.maps.model.Marker;

import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("app.lat", "34.22")));
            fix.setLongitude(Double.parseDouble(System.getProperty("app.lng", "108.95")));
            fix.setTime(System.currentTimeMillis());
            LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).simulateLocation(fix);

            long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("app.seconds", "10"));
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            System.out.println("地址: " + map.MyAddress);
            String[] layers = { "", "我的位置", "出租车", "公交站", "促销" };
            for (Marker marker : map.aMap.getMarkers()) {
                JSONObject title = new JSONObject(marker.getTitle());
                System.out.println(layers[title.getInt("titleId")] + ": " + title.getString("title") + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
            System.out.println("滚动促销: " + ((TextView) map.findViewById(R.id.cuxiaoMsgTexts)).getText()
                    + " / " + ((TextView) map.findViewById(R.id.cuxiaoMsgText)).getText());

            View screen = map.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("app.png", "target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("画面: " + System.getProperty("app.png", "target/screen.png"));
        } finally {
            server.stop();
        }
    }
}
