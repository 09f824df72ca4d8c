/*
 * Launches the map through launch and checks what the first screen shows in three start states.
 * These are a default start, a start with a welcome image and text already in the carInWord
 * preferences, and a start with every network marked down. The stored values and the connectivity
 * shadows are set before launch, because the screen reads them while it starts.
 */
package cn.lantaria.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lantaria.util.SharedPreferencesUtils;

import com.amap.api.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher opens the map screen whole, with the stored welcome, or the no-network dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * A plain start must put MapView as the frame's first child, hide the operate panel, check the
     * taxi layer, show the welcome image and raise no dialog; comparing getClass demands MapView
     * itself, not a subclass.
     */
    @Test
    public void welcomeOpensTheWholeMapScreen() {
        MapActivity map = launch();
        ViewGroup frame = (ViewGroup) map.findViewById(R.id.frameLayout_amap);
        assertEquals(MapView.class, frame.getChildAt(0).getClass());
        assertEquals(View.GONE, map.findViewById(R.id.operateMore).getVisibility());
        assertTrue(((CheckBox) map.findViewById(R.id.taxi)).isChecked());
        assertEquals(View.VISIBLE, map.findViewById(R.id.welComeImg).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storedWelcomeImageAndTextAreShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File img = new File(context.getCacheDir(), "w.png");
        // The file gets real image bytes from the embedded Base64 text, so the screen has a
        // decodable image to load.
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        // The path and text go under the same keys and file that the welcome update writes, as
        // WelcomeUpdateTest reads them back.
        SharedPreferencesUtils.writeDataToFile(context, "carInWord", "welcomeimg_path", img.getPath());
        SharedPreferencesUtils.writeDataToFile(context, "carInWord", "keywords_welcome", "欢迎");

        MapActivity map = launch();
        assertEquals("欢迎", ((TextView) map.findViewById(R.id.textWelcome)).getText().toString());
        // Only a non-null background is checked, so any drawable made from the stored file passes.
        assertNotNull(map.findViewById(R.id.welComeImg).getBackground());
    }

    @Test
    public void withoutNetworkTheDialogShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every NetworkInfo is made unavailable and disconnected, so no network type can count as
        // connected when the screen checks at start.
        for (NetworkInfo net : cm.getAllNetworkInfo()) {
            shadowOf(net).setAvailableStatus(false);
            shadowOf(net).setConnectionStatus(false);
        }
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法连接网络!", shadowOf(dialog).getTitle().toString());
    }
}
