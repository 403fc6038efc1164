// Stand-in for the game's servers (api.game.example, config.example, cdn.game.example), which are not
// rebuilt: a small HTTPS server on 127.0.0.1:443 that answers what the app calls, from the request it
// gets. The JVM reaches it through the hosts file and trust store the build writes (target/standin).
// Paths the code does not name are chosen here: user/deviceRegister (the start's check), and the
// login paths of Accounts. Other files and the update offers come from Cdn's folder. The web ad's
// material (mingzhiAd/getMaterial) leads to the ad pages under /ad/ that it serves.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;

public class GameServer {
    public static final String SIGN_KEY = "|YOUR_SIGN_KEY";
    public static final String PAGE_DIR = "/mobilegame/273/h5/";
    public static final String INDEX_URL = "https://cdn.game.example" + PAGE_DIR + "index.html";

    /** The game page's files by path under PAGE_DIR. */
    public static final Map<String, String> PAGE = new LinkedHashMap<>();
    /** The web ad's pages under /ad/ by file name: the target pages the material leads to, and the fallback. */
    public static final Map<String, String> AD = new LinkedHashMap<>();
    /** Each request received: "host path" and its form or query values. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Device id -> register token and first-seen time. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, Long> registered = new ConcurrentHashMap<>();

    private static HttpsServer server;

    static {
        PAGE.put("index.html", "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>H5 Game</title>\n</head>\n"
                + "<body>\n<div id=\"game\">H5 Game</div>\n<script src=\"js/main.js\"></script>\n</body>\n</html>\n");
        PAGE.put("agreement.html", "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>用户协议</title>\n</head>\n"
                + "<body>\n<h1>用户协议</h1>\n<p>H5 Game 用户协议。</p>\n</body>\n</html>\n");
        PAGE.put("privacy.html", "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>隐私政策</title>\n</head>\n"
                + "<body>\n<h1>隐私政策</h1>\n<p>H5 Game 隐私政策。</p>\n</body>\n</html>\n");
        PAGE.put("js/main.js", "document.addEventListener('WebJSBridgeReady', function () {\n"
                + "  WebJSBridge.callHandler('getVersion', '', function (answer) { console.log(answer); });\n"
                + "  WebJSBridge.callHandler('hideLogo', '', null);\n});\n");
    }

    static {
        for (String name : new String[]{"target", "next", "fallback"}) {
            AD.put(name + ".html", "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>Ad " + name + "</title>\n</head>\n"
                    + "<body>\n<h1>Ad " + name + "</h1>\n<a href=\"next.html\">more</a>\n</body>\n</html>\n");
        }
    }

    /** Starts the server once per JVM; a port already served counts as started. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "standin".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", GameServer::handle);
        server.start();
    }

    static String md5(String text, boolean upper) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(upper ? "%02X" : "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "a=1&b=2" with URL-encoded values, in order. */
    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                values.put(key, value);
            }
        }
        return values;
    }

    /** The app's request signature: MD5 of the sorted "k=v" pairs joined by "&", plus the key. */
    static boolean signed(Map<String, String> values) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!e.getKey().equals("sign")) {
                pairs.add(e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(pairs);
        return md5(String.join("&", pairs) + SIGN_KEY, false).equals(values.get("sign"));
    }

    static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> values = form(uri.getRawQuery());
        values.putAll(form(body.toString(StandardCharsets.UTF_8)));
        Map<String, String> logged = new LinkedHashMap<>(values);
        logged.put("_request", host + " " + uri.getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            logged.put("_range", range);
        }
        requests.add(logged);

        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        if (host.equals("cdn.game.example")) {
            String file = uri.getPath().startsWith(PAGE_DIR) ? uri.getPath().substring(PAGE_DIR.length()) : "";
            answer = file.equals("files.bin") ? filesBin() : uri.getPath().startsWith("/ad/") ? AD.get(uri.getPath().substring(4)) : PAGE.get(file);
            if (answer == null && Cdn.serve(exchange, uri.getPath())) {
                return;
            }
            type = uri.getPath().endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            if (answer == null) {
                status = 404;
                answer = "not found";
            }
        } else if (host.equals("config.example")) {
            answer = appConfig(values);
        } else {
            answer = api(uri.getPath().replaceFirst("^/api/v1/", ""), values);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page's resources other than index.html: "path|MD5 of the content". */
    static String filesBin() {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, String> e : PAGE.entrySet()) {
            if (!e.getKey().equals("index.html")) {
                entries.add(e.getKey() + "|" + md5(e.getValue(), true));
            }
        }
        return String.join(",", entries);
    }

    static String appConfig(Map<String, String> values) {
        if (!"273".equals(values.get("game_id"))) {
            return error(1001, "unknown game");
        }
        StringBuilder data = new StringBuilder();
        for (String key : values.getOrDefault("conf_keys", "").split(",")) {
            String value = key.startsWith("app_index_url") ? "\"" + INDEX_URL + "\"" : key.equals("app_sms_ignore_image_captcha") ? "0" : null;
            if (value != null) {
                data.append(data.length() == 0 ? "" : ",").append('"').append(key).append("\":").append(value);
            }
        }
        return ok("{" + data + "}");
    }

    /**
     * The web ad's material for the target page asked about: where the ad leads, the target with this
     * showing's click id; a target that is none of the ad pages served here has no material.
     */
    static String material(Map<String, String> values) {
        String target = values.getOrDefault("target_url", "");
        String prefix = "https://cdn.game.example/ad/";
        if (!target.startsWith(prefix) || !AD.containsKey(target.substring(prefix.length()))) {
            return error(1010, "no material for the target");
        }
        String click = md5(values.getOrDefault("device_id", "") + values.get("time") + requests.size(), false).substring(0, 12);
        return ok("{\"redirectUrl\":\"" + target + "?click_id=" + click + "\"}");
    }

    static String api(String path, Map<String, String> values) {
        if (path.equals("game/funcList")) {
            return tokens.containsValue(values.getOrDefault("token", "-")) ? ok(FuncList.json()) : error(1003, "token invalid");
        }
        if (!signed(values)) {
            return error(1002, "sign error");
        }
        switch (path) {
            case "user/deviceRegister": {
                String device = values.getOrDefault("device_id", "");
                String token = tokens.computeIfAbsent(device, d -> "t" + md5(d + System.nanoTime(), false));
                long now = System.currentTimeMillis();
                long first = registered.computeIfAbsent(device, d -> now);
                return ok("{\"token\":\"" + token + "\",\"server_time\":" + now + ",\"register_time\":" + first
                        + ",\"user\":" + Accounts.sessionUser(token) + "}");
            }
            case "user/captcha":
            case "user/sendSms":
            case "user/smsLogin":
            case "user/wxLogin":
            case "user/logout":
                try {
                    return Accounts.answer(path, values);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            case "mingzhiAd/getMaterial":
                return material(values);
            case "cashSdk/shellUpdateCheck":
                try {
                    return Cdn.updateOffer(values);
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException(e);
                }
            default:
                // reports (log/..., cashSdk/shellUpdateAction) are only received
                return ok("{}");
        }
    }
}
