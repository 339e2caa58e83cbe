// Stand-in for the outside servers the app calls (its app server and the translation services),
// listening on this machine only. Machine translation is not rebuilt: texts are translated word
// by word from the small table below, and unknown words are kept as they are.
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    static final String[][] WORDS = {
            {"hello", "hola"}, {"world", "mundo"}, {"good", "bueno"}, {"morning", "mañana"},
            {"thank", "gracias"}, {"you", "tú"}, {"cat", "gato"}, {"dog", "perro"},
            {"house", "casa"}, {"water", "agua"}, {"book", "libro"}, {"friend", "amigo"},
            {"the", "el"}, {"is", "es"}, {"red", "rojo"}, {"big", "grande"},
    };

    private final HttpServer http;

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to give the app's server settings. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Word by word from the table, either way between English and Spanish. */
    public static String translate(String text, String source, String target) {
        Map<String, String> table = new HashMap<>();
        for (String[] pair : WORDS) {
            if (source.startsWith("en") && target.startsWith("es")) {
                table.put(pair[0], pair[1]);
            } else if (source.startsWith("es") && target.startsWith("en")) {
                table.put(pair[1], pair[0]);
            }
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            String translated = table.get(word.toLowerCase());
            out.append(out.length() > 0 ? " " : "").append(translated != null ? translated : word);
        }
        return out.toString();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, body == null ? 404 : 200, body == null ? "not found" : body);
    }

    /** The body for a path, or null when there is no such page. */
    String answer(String path, Map<String, String> params) throws Exception {
        String body = null;
        if (path.equals("/dictboxapp/app_config.json")) {
            body = new JSONObject().put("db-more-apps", new JSONArray()).toString();
        } else if (path.equals("/translate_a/t")) {
            String text = translate(params.getOrDefault("q", ""), params.getOrDefault("sl", ""), params.getOrDefault("tl", ""));
            body = new JSONObject().put("sentences", new JSONArray().put(new JSONObject().put("trans", text))).toString();
        }
        return body;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
