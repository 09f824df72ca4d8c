/*
 * Runs PositionUpdateTask on a plain thread and waits for it. It then drains the main looper, so
 * any message the task posted reaches the test handler, which records each one as what:obj.
 * Replies come from the stub backend and failures from a closed port. The refusal test uses a
 * listening socket with a short accept timeout to show that no connection was made.
 */
package cn.lantaria.thread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import cn.lantaria.car.AppTestSupport;
import cn.lantaria.params.ResourcesParams.Net;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PositionUpdateTask POSTs and hands the reply to its Handler. */
@RunWith(RobolectricTestRunner.class)
public class PositionUpdateTaskTest extends AppTestSupport {

    private final List<String> got = new ArrayList<>();
    /**
     * The callback runs when the main looper is idled on the test thread, and returning add's true
     * marks the message handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + ":" + m.obj));
    private final Map<String, String> form =
            Map.of("serverId", "2071", "lat", "34.22", "lng", "108.95", "distance", "1", "state2", "4");

    private void run(String url, Handler h, int what) throws InterruptedException {
        Thread t = new Thread(new PositionUpdateTask(url, RuntimeEnvironment.getApplication(), h, what, form));
        t.start();
        // The 30 s join bounds a hung request; idle then delivers whatever the task posted to the
        // main looper.
        t.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Handler gets the reply under the task's what. */
    @Test
    public void runHandsTheReplyToTheHandler() throws Exception {
        run(Net.URL_UPDATE_POSITION, handler, 7);
        String r = got.toString();
        assertTrue(r, got.size() == 1 && r.startsWith("[7:{\"flag\":true") && r.contains("T1234") && !r.contains("T2358"));
    }

    /** A failed request hands null. */
    @Test
    public void failedRequestHandsNull() throws Exception {
        String url;
        try (ServerSocket s = new ServerSocket(0)) {
            // Closing the socket at once leaves a port where the request is refused.
            url = "http://127.0.0.1:" + s.getLocalPort() + "/x";
        }
        run(url, handler, 7);
        assertEquals("[7:null]", got.toString());
    }

    /** No handler or what -1: no request, no message. */
    @Test
    public void refusesWithoutHandlerOrWhat() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // Nothing accepts until the end, so any connection attempt would wait in the backlog;
            // the timed accept then proves none arrived.
            s.setSoTimeout(300);
            String url = "http://127.0.0.1:" + s.getLocalPort() + "/x";
            run(url, null, 7);
            // A what of -1 is refused just like a null handler: nothing is sent and nothing is
            // posted.
            run(url, handler, -1);
            assertTrue(got.isEmpty());
            assertThrows(SocketTimeoutException.class, s::accept);
        }
    }
}
