/*
 * Stand-in for the Dropbox API server: a small working replacement, in this process, of the two
 * calls the app makes (files/upload and files/download), plugged into the real Dropbox SDK
 * through its extension point, DbxRequestConfig.withHttpRequestor(DropboxServer.get()). It keeps
 * what is uploaded (up to its quota) and serves it back; only tokens handed over by DropboxSignIn
 * are accepted.
 */
package standin;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DropboxServer extends HttpRequestor {
    private static final DropboxServer instance = new DropboxServer();

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> names = new HashMap<String, String>();
    private final Set<String> tokens = new HashSet<String>();
    private long quota = 2L * 1024 * 1024 * 1024;
    private int revision = 0x10000000;

    public static DropboxServer get() {
        return instance;
    }

    synchronized void issue(String token) {
        tokens.add(token);
    }

    /** Uploads that would pass this many stored bytes are refused as insufficient space. */
    public synchronized void setQuota(long bytes) {
        quota = bytes;
    }

    /** Forgets every file, as a new, empty account. */
    public synchronized void clear() {
        files.clear();
        names.clear();
        quota = 2L * 1024 * 1024 * 1024;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return reply(400, "{\"error_summary\":\"unsupported\"}".getBytes("UTF-8"), null);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return handle(url, headers, body.toByteArray());
            }
        };
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        return startPost(url, headers);
    }

    private static String header(Iterable<Header> headers, String key) {
        for (Header h : headers)
            if (h.getKey().equalsIgnoreCase(key))
                return h.getValue();
        return null;
    }

    private static Response reply(int status, byte[] body, Map<String, List<String>> headers) {
        Map<String, List<String>> h = new HashMap<String, List<String>>();
        h.put("Content-Type", Collections.singletonList(status == 200 && headers != null
                ? "application/octet-stream" : "application/json"));
        if (headers != null)
            h.putAll(headers);
        return new Response(status, new ByteArrayInputStream(body), h);
    }

    private static Response error(int status, String summary, String error) throws IOException {
        return reply(status, ("{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}").getBytes("UTF-8"), null);
    }

    private synchronized Response handle(String url, Iterable<Header> headers, byte[] body) throws IOException {
        String auth = header(headers, "Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))
            return error(401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");

        String path;
        try {
            path = new JSONObject(header(headers, "Dropbox-API-Arg")).getString("path");
        } catch (JSONException | NullPointerException e) {
            return error(400, "bad argument", "{}");
        }
        String key = path.toLowerCase();

        if (url.endsWith("/2/files/upload")) {
            long used = 0;
            for (Map.Entry<String, byte[]> f : files.entrySet())
                if (!f.getKey().equals(key))
                    used += f.getValue().length;
            if (used + body.length > quota)
                return error(409, "path/insufficient_space/",
                        "{\".tag\":\"path\",\"reason\":{\".tag\":\"insufficient_space\"},\"upload_session_id\":\"none\"}");
            files.put(key, body);
            names.put(key, path);
            revision++;
            return reply(200, metadata(key).getBytes("UTF-8"), null);
        }
        if (url.endsWith("/2/files/download")) {
            if (!files.containsKey(key))
                return error(409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            Map<String, List<String>> h = new HashMap<String, List<String>>();
            h.put("Dropbox-API-Result", Collections.singletonList(metadata(key)));
            return reply(200, files.get(key), h);
        }
        return error(400, "unknown route", "{}");
    }

    private String metadata(String key) {
        String path = names.get(key);
        try {
            // client_modified and server_modified are fixed values here, not the time of upload
            // that Dropbox reports. The rev comes from a single counter shared by every file.
            return new JSONObject()
                    .put(".tag", "file")
                    .put("name", path.substring(path.lastIndexOf('/') + 1))
                    .put("id", "id:" + Integer.toHexString(key.hashCode()))
                    .put("client_modified", "2026-01-01T00:00:00Z")
                    .put("server_modified", "2026-01-01T00:00:00Z")
                    .put("rev", Integer.toHexString(revision) + "0")
                    .put("size", files.get(key).length)
                    .put("path_lower", key)
                    .put("path_display", path)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
