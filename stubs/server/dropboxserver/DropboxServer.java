// Stand-in for the Dropbox server, which cannot be had here: the SDK's requests reach it through
// its HttpRequestor, and it keeps the account's files in a local folder. Its sign-in page hands
// out the tokens it then accepts.
package dropboxserver;

import android.content.Intent;
import android.net.Uri;

import com.dropbox.core.http.HttpRequestor;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class DropboxServer extends HttpRequestor {
    static final String NOT_FOUND = "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";

    public final File folder;
    private final Set<String> tokens = new HashSet<String>();

    public DropboxServer() throws IOException {
        folder = Files.createTempDirectory("dropbox").toFile();
    }

    /**
     * The sign-in page the SDK opens in a browser: it sends the browser back to the app's
     * db-<key> scheme with a new token and the request's state.
     */
    public synchronized Intent signIn(Intent browserRequest) {
        Uri page = browserRequest.getData();
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + page.getQueryParameter("k")
                + "://1/connect?oauth_token=oauth2:&oauth_token_secret=" + token + "&uid=1&state="
                + Uri.encode(page.getQueryParameter("state"))));
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // Every GET or PUT fails with an IOException here, so only POST routes are served, unlike
        // the Dropbox API, which also serves other requests.
        throw new IOException("not served: " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("not served: " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            public OutputStream getBody() {
                return body;
            }

            public void close() {
            }

            public void abort() {
            }

            public Response finish() throws IOException {
                try {
                    return respond(url.substring(url.indexOf("/2/") + 2), headers, body.toByteArray());
                } catch (JSONException e) {
                    return response(400, e.getMessage());
                }
            }
        };
    }

    synchronized Response respond(String route, Iterable<Header> headers, byte[] body) throws IOException, JSONException {
        String token = null;
        String arg = null;
        for (Header header : headers) {
            if (header.getKey().equals("Authorization")) {
                token = header.getValue().replace("Bearer ", "");
            } else if (header.getKey().equals("Dropbox-API-Arg")) {
                arg = header.getValue();
            }
        }
        if (!tokens.contains(token)) {
            return response(401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
        }
        if (route.equals("/auth/token/revoke")) {
            tokens.remove(token);
            return response(200, "null");
        }
        if (route.equals("/files/upload")) {
            // The write mode and autorename in Dropbox-API-Arg are ignored and an existing file is
            // always overwritten. Dropbox's default add mode instead reports a conflict.
            File file = new File(folder, new JSONObject(arg).getString("path"));
            FileUtils.writeByteArrayToFile(file, body);
            return response(200, metadata(file).toString());
        }
        if (route.equals("/files/list_folder")) {
            File[] files = new File(folder, new JSONObject(new String(body, "UTF-8")).getString("path")).listFiles();
            if (files == null) {
                return response(409, NOT_FOUND);
            }
            JSONArray entries = new JSONArray();
            for (File file : files) {
                entries.put(metadata(file));
            }
            // Dropbox can page a long listing with has_more true and a real cursor. This stub
            // always returns every entry at once, with has_more false and the fixed cursor "end",
            // and it ignores recursive and limit.
            return response(200, new JSONObject().put("entries", entries).put("cursor", "end")
                    .put("has_more", false).toString());
        }
        if (route.equals("/files/download")) {
            File file = new File(folder, new JSONObject(arg).getString("path"));
            if (!file.isFile()) {
                return response(409, NOT_FOUND);
            }
            return new Response(200, new ByteArrayInputStream(FileUtils.readFileToByteArray(file)),
                    Collections.singletonMap("Dropbox-API-Result", Collections.singletonList(metadata(file).toString())));
        }
        return response(404, "unknown route " + route);
    }

    JSONObject metadata(File file) throws JSONException {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = time.format(new Date(file.lastModified()));
        String path = file.getPath().substring(folder.getPath().length());
        return new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file").put("name", file.getName())
                .put("id", "id:" + path).put("path_lower", path.toLowerCase()).put("path_display", path)
                .put("client_modified", modified).put("server_modified", modified)
                .put("rev", String.format("%016x", file.lastModified())).put("size", file.length());
    }

    static Response response(int status, String json) throws IOException {
        return new Response(status, new ByteArrayInputStream(json.getBytes("UTF-8")),
                new HashMap<String, List<String>>());
    }
}
