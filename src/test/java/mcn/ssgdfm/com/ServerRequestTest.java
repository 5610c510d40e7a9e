/*
 * Checks ServerRequest against a loopback HTTP server and against a port with nothing listening,
 * calling run() directly so each request finishes on the test thread before any assertion. The
 * Handler on the main looper turns each posted message into one "result" string in results, but
 * only when that looper is drained with idle(). After a successful post the list stays empty. Each
 * failed request adds exactly one "fail".
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import mcn.ssgdfm.com.net.DefaultResponseHandler;
import mcn.ssgdfm.com.net.ServerRequest;

/** The push consent's device-token post and ServerRequest's rules: a form POST; failures post "fail". */
public class ServerRequestTest extends AppHost {
    /**
     * Filled only when the main looper runs, so messages stay queued until
     * shadowOf(Looper.getMainLooper()).idle() is called.
     */
    private final List<String> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.getData().getString("result"));
        }
    };

    @Test
    public void postsEveryParameterFormEncodedInUtf8WithTheUserAgent() throws Exception {
        Map<String, String> got = new HashMap<>();
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // a backlog of 0 uses the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            got.put("method", exchange.getRequestMethod());
            got.put("agent", exchange.getRequestHeaders().getFirst("user-agent"));
            got.put("type", exchange.getRequestHeaders().getFirst("content-type"));
            got.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        // LinkedHashMap keeps insertion order, and the exact body string asserted below depends on
        // that order.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mblDvcCode", "01");
        data.put("dvcToken", "tok 한");
        data.put("recvYn", "true");
        try {
            // Stopping the server in finally frees the port even when run() throws.
            new ServerRequest("http://127.0.0.1:" + http.getAddress().getPort() + "/push", data, new DefaultResponseHandler(), handler).run();
        } finally {
            http.stop(0);
        }
        assertEquals("POST", got.get("method"));
        assertEquals("Mobile", got.get("agent"));
        assertTrue(got.get("type"), got.get("type").startsWith("application/x-www-form-urlencoded"));
        assertTrue(got.get("type"), got.get("type").toUpperCase().contains("UTF-8"));
        // The pairs are joined by '&' in map order, the space becomes '+', and the non-ASCII
        // character becomes its three UTF-8 bytes, each percent-encoded.
        assertEquals("mblDvcCode=01&dvcToken=tok+%ED%95%9C&recvYn=true", got.get("body"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void nullValueOrUnreachableServerPostsFail() throws Exception {
        int closed;
        // The socket is bound and then closed at once, which leaves a port that refuses
        // connections.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Map<String, Object> withNull = new HashMap<>();
        withNull.put("dvcToken", null);
        // Both requests target the closed port; the first also carries a null value and the second
        // no parameters at all, and each must post one "fail".
        new ServerRequest("http://127.0.0.1:" + closed + "/", withNull, new DefaultResponseHandler(), handler).run();
        new ServerRequest("http://127.0.0.1:" + closed + "/", new HashMap<>(), new DefaultResponseHandler(), handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail", "fail"), results);
    }
}
