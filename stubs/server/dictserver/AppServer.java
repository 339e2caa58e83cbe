// Stand-in for the outside servers the app calls (its app server and the translation services),
// listening on this machine only. Machine translation is not rebuilt: texts are translated word
// by word from the small table below, and unknown words are kept as they are. The offline
// dictionaries it offers are made from the same table.
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AppServer {
    static final String[] LANGS = {"en", "es", "fr"};
    static final String[][] WORDS = {
            {"hello", "hola", "bonjour"}, {"world", "mundo", "monde"}, {"good", "bueno", "bon"},
            {"morning", "mañana", "matin"}, {"thank", "gracias", "merci"}, {"you", "tú", "toi"},
            {"cat", "gato", "chat"}, {"dog", "perro", "chien"}, {"house", "casa", "maison"},
            {"water", "agua", "eau"}, {"book", "libro", "livre"}, {"friend", "amigo", "ami"},
            {"the", "el", "le"}, {"is", "es", "est"}, {"red", "rojo", "rouge"}, {"big", "grande", "grand"},
    };
    /** Languages with offline dictionaries: id, English name, native name. */
    static final String[][] DICT_LANGS = {{"es", "Spanish", "Español"}, {"fr", "French", "Français"}};
    /** Offline dictionaries: id, language, title, from, to, HD. */
    static final String[][] DICTS = {
            {"en_es", "es", "English - Spanish", "en", "es", "false"},
            {"es_en_hd", "es", "Spanish - English HD", "es", "en", "true"},
            {"en_fr", "fr", "English - French", "en", "fr", "false"},
    };
    /** Online dictionaries: language, title, kind of page. */
    static final String[][] WEB_DICTS = {
            {"es", "Spanish dictionary", "dict"}, {"es", "Spanish examples", "examples"}, {"fr", "French dictionary", "dict"},
    };
    /** Our other apps: title, bundle id, description; the first one comes as a popup. */
    static final String[][] MORE_APPS = {
            {"Word Game", "com.example.wordgame", "Learn new words while you play"},
            {"Flash Cards", "com.example.flashcards", "Review your words every day"},
    };
    /** Dictionary packs: app language, title, dictionary id. */
    static final String[][] PACKS = {{"en", "English - French pack", "en_fr"}};

    /** The only key the Yandex stand-in accepts; the app config hands it out. */
    static final String YANDEX_KEY = "local-yandex-key";

    private final HttpServer http;
    /** Paths of the requests served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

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

    /** The table's words of language from, with their translations into to. */
    public static Map<String, String> table(String from, String to) {
        Map<String, String> table = new HashMap<>();
        int f = Arrays.asList(LANGS).indexOf(from.length() > 2 ? from.substring(0, 2) : from);
        int t = Arrays.asList(LANGS).indexOf(to.length() > 2 ? to.substring(0, 2) : to);
        if (f >= 0 && t >= 0 && f != t) {
            for (String[] row : WORDS) {
                table.put(row[f], row[t]);
            }
        }
        return table;
    }

    /** Word by word from the table. */
    public static String translate(String text, String source, String target) {
        Map<String, String> table = table(source, target);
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
                    // Parameters are read only from the URL query, never from a form body. A
                    // repeated name keeps only its last value, whereas Yandex answers each text
                    // parameter separately.
                    params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.startsWith("/sounds/") && path.endsWith(".wav")) {
                send(exchange, 200, "audio/wav", wav(path));
                return;
            }
            if (path.equals("/favicon.ico") || path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png(path));
                return;
            }
            if (path.startsWith("/web/")) {
                String[] parts = path.split("/", 5);
                String word = parts[4];
                String page = "<html><body><h1>" + word + "</h1><p>" + table("en", parts[2]).getOrDefault(word, "") + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/dictboxapp/dicts/") && path.endsWith(".zip")) {
                String[] dict = find(DICTS, path.substring(18, path.length() - 4));
                if (dict != null) {
                    byte[] zip = StarDictFiles.zip(dict[0], dict[2], definitions(dict[3], dict[4]), dict[3], dict[4]);
                    send(exchange, 200, "application/zip", zip);
                    return;
                }
            }
            String body = answer(path, query(exchange));
            send(exchange, body == null ? 404 : 200, "application/json; charset=utf-8",
                    (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static String[] find(String[][] rows, String id) {
        for (String[] row : rows) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    JSONObject moreApp(String[] app) throws Exception {
        return new JSONObject().put("title", app[0]).put("bundleid", app[1]).put("icon-url", url() + "/images/" + app[1] + ".png");
    }

    /** HTML definitions of the table's words of from, in to. */
    public static Map<String, String> definitions(String from, String to) {
        Map<String, String> definitions = new HashMap<>();
        for (Map.Entry<String, String> entry : table(from, to).entrySet()) {
            definitions.put(entry.getKey(), "<b>" + entry.getValue() + "</b>");
        }
        return definitions;
    }

    /** The body for a path, or null when there is no such page. */
    String answer(String path, Map<String, String> params) throws Exception {
        String body = null;
        if (path.equals("/dictboxapp/app_config.json")) {
            JSONArray apps = new JSONArray();
            for (int i = 0; i < MORE_APPS.length; i++) {
                apps.put(moreApp(MORE_APPS[i]).put("description", MORE_APPS[i][2]).put("popup-enabled", i == 0)
                        .put("popupid", "popup-" + MORE_APPS[i][1]).put("imgurl", url() + "/images/popup-" + MORE_APPS[i][1] + ".png")
                        .put("targeturl", url() + "/apps/" + MORE_APPS[i][1]));
            }
            body = new JSONObject().put("db-more-apps", apps)
                    .put("and-tstring-yandext-api", YANDEX_KEY)
                    .put("general-sound-url-and-langs", new JSONObject().put("url", url() + "/sounds/__LANG__/__WORD__.wav"))
                    .toString();
        } else if (path.equals("/api/v1.5/tr.json/translate")) {
            String[] langs = params.getOrDefault("lang", "-").split("-", 2);
            body = !YANDEX_KEY.equals(params.get("key"))
                    ? new JSONObject().put("code", 401).put("message", "API key is invalid").toString()
                    : new JSONObject().put("code", 200).put("lang", params.get("lang"))
                    .put("text", new JSONArray().put(translate(params.getOrDefault("text", ""), langs[0], langs[1]))).toString();
        } else if (path.equals("/translate_a/t")) {
            String text = translate(params.getOrDefault("q", ""), params.getOrDefault("sl", ""), params.getOrDefault("tl", ""));
            body = new JSONObject().put("sentences", new JSONArray().put(new JSONObject().put("trans", text))).toString();
        } else if (path.equals("/dictboxapp/langs_have_offline_dicts.json") || path.equals("/dictboxapp/langs_have_dicts.json")) {
            JSONArray langs = new JSONArray();
            for (String[] lang : DICT_LANGS) {
                langs.put(new JSONObject().put("id", lang[0]).put("english-name", lang[1]).put("native-name", lang[2]));
            }
            body = langs.toString();
        } else if (path.equals("/dictboxapp/offline_dicts.json")) {
            JSONArray dicts = new JSONArray();
            for (String[] dict : DICTS) {
                if (dict[1].equals(params.get("lang")) && (!"true".equals(params.get("hdonly")) || dict[5].equals("true"))) {
                    dicts.put(new JSONObject().put("id", dict[0]).put("title", dict[2])
                            .put("download-url", url() + "/dictboxapp/dicts/" + dict[0] + ".zip")
                            .put("dict-ids", new JSONArray().put(dict[0])));
                }
            }
            body = dicts.toString();
        } else if (path.equals("/dictboxapp/online_dicts.json")) {
            JSONArray dicts = new JSONArray();
            for (String[] dict : WEB_DICTS) {
                if (dict[0].equals(params.get("lang"))) {
                    dicts.put(new JSONObject().put("title", dict[1]).put("url", url() + "/web/" + dict[0] + "/" + dict[2] + "/__WORD__"));
                }
            }
            body = dicts.toString();
        } else if (path.equals("/dictboxapp/more_apps.json")) {
            JSONArray apps = new JSONArray();
            for (String[] app : MORE_APPS) {
                apps.put(moreApp(app));
            }
            body = apps.toString();
        } else if (path.equals("/dictboxapp/dict_packs.json")) {
            JSONArray packs = new JSONArray();
            for (String[] pack : PACKS) {
                if (pack[0].equals(params.get("lang"))) {
                    packs.put(new JSONObject().put("title", pack[1]).put("url", url() + "/dictboxapp/dicts/" + pack[2] + ".zip"));
                }
            }
            body = new JSONObject().put("packs", packs).toString();
        }
        return body;
    }

    /** A short 8-bit mono WAV whose tone follows the word in the path. */
    static byte[] wav(String path) {
        int rate = 8000;
        byte[] samples = new byte[rate / 5];
        double step = 2 * Math.PI * (300 + Math.abs(path.hashCode() % 500)) / rate;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (128 + 100 * Math.sin(i * step));
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples.length).put(samples);
        return wav.array();
    }

    /** A small square PNG whose colour follows the path. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, path.hashCode() | 0x404040);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
