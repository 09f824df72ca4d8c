/*
 * Exercises the welcome refresh in two ways. One is end to end: launch, advance the main looper
 * five seconds, then wait for the stored text, the downloaded image and the removal of the old
 * image. The other pulls each screen's private downloadImgHandler by reflection and hands it
 * messages shaped like a finished download. Welcome.newFileName is set before each message because
 * the message carries only the bytes and their length. Results are read from external storage
 * under lantaria/CXTX/img and from the carInWord preferences.
 */
package cn.lantaria.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.lantaria.util.SharedPreferencesUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The welcome text and image are updated from the server 5 s after start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeUpdateTest extends AppTestSupport {

    /**
     * A key never written reads as null, which the refusal checks rely on.
     */
    static String stored(String key) {
        return SharedPreferencesUtils.readStringDataFromFile(RuntimeEnvironment.getApplication(), "carInWord", key);
    }

    /**
     * The name is appended without checks, so a name with .. can point outside the image folder;
     * the refusal test uses one.
     */
    static File img(String name) {
        return new File(Environment.getExternalStorageDirectory(), "lantaria/CXTX/img/" + name);
    }

    /**
     * The path is relative, so the tests must run from the project root where the stub backend's
     * files live.
     */
    static byte[] png() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/backend/welcome/welcome1.png"));
    }

    /**
     * getDeclaredField looks only at the runtime class, so this works for Welcome and MapActivity
     * as long as each declares downloadImgHandler itself.
     */
    static Handler downloadHandler(Activity screen) throws Exception {
        Field field = screen.getClass().getDeclaredField("downloadImgHandler");
        field.setAccessible(true);
        return (Handler) field.get(screen);
    }

    /**
     * handleMessage is called directly rather than posted, so the handler's work is done before
     * this returns. arg2 carries the byte count, and 0 for null data.
     */
    static void deliver(Handler handler, String name, byte[] data) {
        Welcome.newFileName = name;
        Message message = new Message();
        message.obj = data;
        message.arg2 = data == null ? 0 : data.length;
        handler.handleMessage(message);
    }

    /** WilCome.xml's text is stored, its image downloaded and stored, the old image deleted. */
    @Test
    public void newImageReplacesTheOldOne() throws Exception {
        // Storage is mounted before launch, because the second test shows a download is refused
        // without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File old = img("old.png");
        old.getParentFile().mkdirs();
        old.createNewFile();
        SharedPreferencesUtils.writeDataToFile(RuntimeEnvironment.getApplication(), "carInWord", "welcomeimg_path", old.getPath());
        launch();
        // Advancing the looper's clock five seconds fires the delayed update; the download may
        // finish later, hence the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        File img = img("welcome1.png");
        waitFor(() -> img.exists() && img.getPath().equals(stored("welcomeimg_path")) && !old.exists());
        assertEquals("欢迎使用，附近的出租车一目了然", stored("keywords_welcome"));
        assertArrayEquals(png(), Files.readAllBytes(img.toPath()));
    }

    /** Each screen refuses a download without storage, outside the image folder or empty; a repeated name keeps its file. */
    @Test
    public void downloadsStayInTheImageFolder() throws Exception {
        // The built Welcome stays on its own screen while launch gives the map, so one handler is
        // taken from each screen.
        Handler[] handlers = {downloadHandler(Robolectric.buildActivity(Welcome.class).setup().get()), downloadHandler(launch())};
        File img = img("welcome1.png");
        for (Handler handler : handlers) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            deliver(handler, "welcome1.png", png());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            deliver(handler, "../img2.png", png());
            deliver(handler, "welcome1.png", null);
            // None of the three deliveries, without storage, outside the folder or with no data,
            // may write a file or store a path.
            assertFalse(img.exists() || img("../img2.png").exists());
            assertNull(stored("welcomeimg_path"));
        }
        // With storage mounted and real data each handler writes; the second writes the same name
        // again and must keep the file and the stored path.
        for (Handler handler : handlers) {
            deliver(handler, "welcome1.png", png());
            assertTrue(img.exists());
            assertEquals(img.getPath(), stored("welcomeimg_path"));
        }
    }
}
