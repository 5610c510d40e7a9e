/*
 * Small working replacement for the push server, which can't be had. It takes the push SDK's
 * requests (form-encoded POSTs to /loginPms, /setConfig, /readMsg), prints each, keeps what they
 * say per device and answers {"code":"000"}; a request without deviceId, or to another path,
 * gets {"code":"400"}. JDK only, so it also runs on its own:
 *   java -cp target/classes pushserver.PushServer [port]
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    private static final List<String> APIS = Arrays.asList("loginPms", "setConfig", "readMsg");

    private final HttpServer server;
    /** What each device said last, field by field ("api" names the request). */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /** Listens on the loopback address; port 0 takes a free one. */
    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request taken so far, oldest first, with its "api". */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** What the device said, merged over all its requests, or null. */
    public Map<String, String> device(String deviceId) {
        return devices.get(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String code = "400";
        if ("POST".equals(exchange.getRequestMethod()) && APIS.contains(api) && form.get("deviceId") != null) {
            form.put("api", api);
            requests.add(form);
            devices.computeIfAbsent(form.get("deviceId"), k -> new ConcurrentHashMap<>()).putAll(form);
            code = "000";
        }
        System.out.println("[push server] " + exchange.getRequestMethod() + " /" + api + " " + form + " -> " + code);
        byte[] answer = ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders("000".equals(code) ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The name=value pairs of a form body or a query string, decoded. */
    public static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("[push server] listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
    }
}
