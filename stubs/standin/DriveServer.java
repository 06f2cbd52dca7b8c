/*
 * Stand-in for the Google Drive v2 server: a small working replacement, in this process, of the
 * calls the app makes (files list, insert and update with a multipart media upload, delete, and
 * download of a file's downloadUrl), plugged into the real Drive client as google-http-client's
 * HttpTransport. It keeps what is uploaded (up to its quota) and serves it back; only tokens
 * handed over by GoogleSignIn are accepted.
 */
package standin;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class DriveServer extends HttpTransport {
    static final String API = "https://www.googleapis.com/drive/v2/files";
    static final String UPLOAD = "https://www.googleapis.com/upload/drive/v2/files";

    private static final DriveServer instance = new DriveServer();

    private final Map<String, JSONObject> metadata = new LinkedHashMap<String, JSONObject>();
    private final Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
    private final Set<String> tokens = new HashSet<String>();
    private long quota = 15L * 1024 * 1024 * 1024;
    private int nextId = 1;

    public static DriveServer get() {
        return instance;
    }

    synchronized void issue(String token) {
        tokens.add(token);
    }

    /** Uploads that would pass this many stored bytes are refused: the storage quota is exceeded. */
    public synchronized void setQuota(long bytes) {
        quota = bytes;
    }

    /** Forgets every file, as a new, empty drive. */
    public synchronized void clear() {
        metadata.clear();
        contents.clear();
        quota = 15L * 1024 * 1024 * 1024;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(final String method, final String url) {
        return new LowLevelHttpRequest() {
            final Map<String, String> headers = new LinkedHashMap<String, String>();

            @Override
            public void addHeader(String name, String value) {
                headers.put(name.toLowerCase(), value);
            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (getStreamingContent() != null)
                    getStreamingContent().writeTo(body);
                byte[] data = body.toByteArray();
                if ("gzip".equals(getContentEncoding())) {
                    ByteArrayOutputStream plain = new ByteArrayOutputStream();
                    GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; )
                        plain.write(buf, 0, n);
                    data = plain.toByteArray();
                }
                try {
                    return handle(method, url, headers, getContentType(), data);
                } catch (JSONException e) {
                    return json(400, error(400, "badRequest", e.toString()));
                }
            }
        };
    }

    private synchronized Reply handle(String method, String url, Map<String, String> headers, String contentType, byte[] body)
            throws JSONException {
        String auth = headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))
            return json(401, error(401, "authError", "Invalid Credentials"));

        // The query string is cut off here, so files.list always returns every stored file in a
        // single reply; Drive filters by the q parameter and splits long results into pages with
        // nextPageToken.
        String path = url.split("\\?")[0];
        if (method.equals("GET") && path.equals(API)) {
            JSONArray items = new JSONArray();
            for (JSONObject file : metadata.values())
                items.put(file);
            return json(200, new JSONObject().put("kind", "drive#fileList").put("items", items));
        }
        // Only multipart uploads are served. Drive also accepts metadata-only inserts and updates
        // on the files URL, as well as media-only and resumable uploads. Here the files-URL forms
        // fall through to 404, and a media-only body fails the two-part check with 400.
        if ((method.equals("POST") && path.equals(UPLOAD)) || (method.equals("PUT") && path.startsWith(UPLOAD + "/"))) {
            String id = method.equals("POST") ? "file" + nextId++ : path.substring(UPLOAD.length() + 1);
            if (method.equals("PUT") && !metadata.containsKey(id))
                return json(404, error(404, "notFound", "File not found: " + id));
            List<byte[]> parts = multipart(contentType, body);
            if (parts.size() != 2)
                return json(400, error(400, "badContent", "expected metadata and media"));
            byte[] media = parts.get(1);
            long used = 0;
            for (Map.Entry<String, byte[]> c : contents.entrySet())
                if (!c.getKey().equals(id))
                    used += c.getValue().length;
            if (used + media.length > quota)
                return json(403, error(403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded."));

            JSONObject file = new JSONObject(new String(parts.get(0), StandardCharsets.UTF_8));
            file.put("kind", "drive#file").put("id", id)
                    .put("fileSize", Long.toString(media.length))
                    .put("downloadUrl", API + "/" + id + "?alt=media");
            metadata.put(id, file);
            contents.put(id, media);
            return json(200, file);
        }
        if (method.equals("DELETE") && path.startsWith(API + "/")) {
            String id = path.substring(API.length() + 1);
            if (metadata.remove(id) == null)
                return json(404, error(404, "notFound", "File not found: " + id));
            contents.remove(id);
            return new Reply(204, "application/json", new byte[0], null);
        }
        if (method.equals("GET") && path.startsWith(API + "/") && url.contains("alt=media")) {
            byte[] media = contents.get(path.substring(API.length() + 1));
            if (media == null)
                return json(404, error(404, "notFound", "File not found"));
            String range = headers.get("range");
            if (range == null)
                return new Reply(200, "application/octet-stream", media, null);
            String[] bounds = range.substring("bytes=".length()).split("-");
            int from = Integer.parseInt(bounds[0]);
            int to = Math.min(media.length - 1, bounds.length > 1 ? Integer.parseInt(bounds[1]) : media.length - 1);
            return new Reply(206, "application/octet-stream", Arrays.copyOfRange(media, from, to + 1),
                    "bytes " + from + "-" + to + "/" + media.length);
        }
        return json(404, error(404, "notFound", method + " " + url));
    }

    /** The parts of a multipart/related body, each without its headers. */
    private static List<byte[]> multipart(String contentType, byte[] body) {
        List<byte[]> parts = new ArrayList<byte[]>();
        if (contentType == null || !contentType.contains("boundary="))
            return parts;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
            parts.add(Arrays.copyOfRange(body, content, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static JSONObject error(int code, String reason, String message) {
        try {
            JSONObject detail = new JSONObject().put("domain", "global").put("reason", reason).put("message", message);
            return new JSONObject().put("error", new JSONObject()
                    .put("errors", new JSONArray().put(detail)).put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    static class Reply extends LowLevelHttpResponse {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<String[]>();

        Reply(int status, String type, byte[] body, String contentRange) {
            this.status = status;
            this.type = type;
            this.body = body;
            headers.add(new String[]{"Content-Type", type});
            headers.add(new String[]{"Content-Length", Integer.toString(body.length)});
            if (contentRange != null)
                headers.add(new String[]{"Content-Range", contentRange});
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public String getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return body.length;
        }

        @Override
        public String getContentType() {
            return type;
        }

        @Override
        public String getStatusLine() {
            return "HTTP/1.1 " + status + " " + getReasonPhrase();
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getReasonPhrase() {
            return status < 300 ? "OK" : "Error";
        }

        @Override
        public int getHeaderCount() {
            return headers.size();
        }

        @Override
        public String getHeaderName(int index) {
            return headers.get(index)[0];
        }

        @Override
        public String getHeaderValue(int index) {
            return headers.get(index)[1];
        }
    }
}
