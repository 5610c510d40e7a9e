/*
 * Plain stand-in for WeChat's sign-in service, which is not rebuilt. signIn plays the WeChat app:
 * a user who agrees to sign in gets a one-time code. The app trades the code for an access token
 * and openid (GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code), then
 * the token for the user's profile (GET /sns/userinfo?access_token&openid): openid, nickname, sex,
 * country, unionid. A used or unknown code, or an unknown token, gets {"errcode":...,"errmsg":...}.
 * JDK only (queries are decoded by the push-server stand-in's parse), so it also runs on its own,
 * signing in the user given after the port:
 *   java -cp target/classes wechatsignin.WeChatSignInServer [port [nickname sex country]]
 */
package wechatsignin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import pushserver.PushServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WeChatSignInServer {

    private final HttpServer server;
    private final AtomicInteger users = new AtomicInteger();
    /** The user's profile behind each unused code, and behind each access token. */
    private final Map<String, Map<String, Object>> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();

    /** Listens on the loopback address; port 0 takes a free one. */
    public WeChatSignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sns/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A user agrees to sign in: a new openid and unionid for them, and the one-time code. */
    public String signIn(String nickname, String sex, String country) {
        int user = users.incrementAndGet();
        Map<String, Object> profile = json("openid", "openid-" + user, "nickname", nickname,
                "sex", sex, "country", country, "unionid", "unionid-" + user);
        String code = UUID.randomUUID().toString();
        codes.put(code, profile);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = PushServer.parse(rawQuery == null ? "" : rawQuery);
        Map<String, Object> answer;
        if (path.equals("/sns/oauth2/access_token")) {
            Map<String, Object> profile = query.get("appid") == null || query.get("secret") == null
                    || !"authorization_code".equals(query.get("grant_type")) || query.get("code") == null
                    ? null : codes.remove(query.get("code"));
            if (profile == null) {
                answer = error(40029, "invalid code");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, profile);
                answer = json("access_token", token, "expires_in", 7200, "openid", profile.get("openid"),
                        "scope", "snsapi_userinfo", "unionid", profile.get("unionid"));
            }
        } else if (path.equals("/sns/userinfo")) {
            Map<String, Object> profile = query.get("access_token") == null ? null : tokens.get(query.get("access_token"));
            answer = profile != null && profile.get("openid").equals(query.get("openid")) ? profile : error(40001, "invalid access_token");
        } else {
            answer = error(404, "no such api");
        }
        System.out.println("[sign-in server] " + exchange.getRequestMethod() + " " + path + " " + query.keySet() + " -> " + text(answer));
        byte[] body = text(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        return json("errcode", code, "errmsg", message);
    }

    /** An object of the names and values given in turn. */
    private static Map<String, Object> json(Object... pairs) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    /** The object as JSON: numbers as they are, everything else as a string. */
    private static String text(Map<String, Object> object) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> field : object.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(field.getKey())).append(':')
                    .append(field.getValue() instanceof Number ? field.getValue() : quote(String.valueOf(field.getValue())));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        WeChatSignInServer server = new WeChatSignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
        System.out.println("[sign-in server] listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
        if (args.length > 3) {
            System.out.println("[sign-in server] code for " + args[1] + ": " + server.signIn(args[1], args[2], args[3]));
        }
    }
}
