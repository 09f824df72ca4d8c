/*
 * Checks HttpExecute and URLConnectionExecute against the stub backend, a closed port and a local
 * HttpServer. Each call POSTs a form map and returns the body as a String. On failure HttpExecute
 * returns null, while URLConnectionExecute throws IOException, and an error status counts as
 * failure for both. The same form is reused throughout.
 */
package cn.lantaria.net;

import static org.junit.Assert.*;

import cn.lantaria.car.AppTestSupport;
import cn.lantaria.params.ResourcesParams.Net;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two HTTP calls POST form data and return the body, null or IOException on failure. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest extends AppTestSupport {

    /**
     * A distance of 1 km keeps only the nearest car in the reply, which is what assertNearest
     * checks.
     */
    private final Map<String, String> form = Map.of("serverId", "2071", "lat", "34.22", "lng", "108.95", "distance", "1");

    /**
     * The body is passed as the assertion message, so a failing check prints the whole reply; a
     * null body fails here with NullPointerException.
     */
    static void assertNearest(String body) {
        assertTrue(body, body.startsWith("{\"flag\":true") && body.contains("陕A·T1234") && !body.contains("T2358"));
    }

    /** Each call POSTs the form and returns the reply. */
    @Test
    public void postsTheFormAndReturnsTheBody() throws IOException {
        // The charset and the boolean argument are varied across these calls, and every variation
        // must give the same reply.
        assertNearest(HttpExecute.execute(Net.URL_UPDATE_POSITION, form, "UTF-8", true));
        assertNearest(HttpExecute.execute(Net.URL_UPDATE_POSITION, form, null, false));
        assertNearest(URLConnectionExecute.execute(Net.URL_UPDATE_POSITION, form));
        assertNearest(URLConnectionExecute.execute(Net.URL_UPDATE_POSITION, RuntimeEnvironment.getApplication(), form, false));
    }

    /** Failures, an error status too, give null or IOException; the shared client works on. */
    @Test
    public void failuresGiveNullOrAnException() throws IOException {
        String missing = Net.IP + "/none.action";
        String refused;
        // Port 0 gets a free port, and closing the socket right away leaves a port where
        // connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + s.getLocalPort() + "/x";
        }
        // The stub answers this unknown path with an error status, which must count as failure
        // just like a refused connection.
        assertNull(HttpExecute.execute(missing, form, "UTF-8", true));
        assertNull(HttpExecute.execute(missing, form, "UTF-8", false));
        assertNull(HttpExecute.execute(refused, form, "UTF-8", false));
        // This call comes after three failures and must still get a reply, so a failed call must
        // not leave the shared client unusable.
        assertNearest(HttpExecute.execute(Net.URL_UPDATE_POSITION, form, "UTF-8", false));
        assertThrows(IOException.class, () -> URLConnectionExecute.execute(missing, form));
        assertThrows(IOException.class, () -> URLConnectionExecute.execute(missing, RuntimeEnvironment.getApplication(), form, false));
        assertThrows(IOException.class, () -> URLConnectionExecute.execute(refused, form));
    }

    /** Values with spaces, & or + arrive as written; a body over 1 MB is read whole. */
    @Test
    public void valuesArriveAsWrittenAndLongBodiesWhole() throws IOException {
        // Spaces, & and + only arrive intact if the values are encoded; the server echoes the lat
        // value back in its error text.
        Map<String, String> odd = Map.of("lat", "北纬 34&22+", "lng", "108.95", "distance", "1");
        String echoed = "参数lat不是数字: 北纬 34&22+";
        assertTrue(URLConnectionExecute.execute(Net.URL_UPDATE_POSITION, odd).contains(echoed));
        // The overload that takes a context is called here with null in its place.
        assertTrue(URLConnectionExecute.execute(Net.URL_UPDATE_POSITION, null, odd, false).contains(echoed));
        // 1100 × 1024 gives 1,126,400 bytes, just over 1 MB, so the whole body must be read across
        // buffers.
        byte[] body = "x".repeat(1100 * 1024).getBytes();
        HttpServer big = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The length is sent in the headers, and closing the exchange ends the response.
        big.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        big.start();
        try {
            String url = "http://127.0.0.1:" + big.getAddress().getPort() + "/big";
            assertEquals(body.length, URLConnectionExecute.execute(url, form).length());
            assertEquals(body.length, URLConnectionExecute.execute(url, null, form, false).length());
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            big.stop(0);
        }
    }
}
