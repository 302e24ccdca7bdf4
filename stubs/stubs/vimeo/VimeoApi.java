// Stand-in for the public Vimeo API (api.vimeo.com), which can't be had here. It serves the calls the
// app's video upload makes (com.selleto.vimeo.VimeoZap / VimeoZapServer) to https://api.vimeo.com, which
// the JVM settings of the backend stand-in (hosts file, SOCKS proxy, TLS key) bring to stubs.backend;
// BackendServer hands each call for the host api.vimeo.com to this handler:
//   POST   /me/videos              type=streaming -> {upload_link_secure, ticket_id, complete_uri}
//   POST   /upload/<ticket>        multipart part file_data: the video, kept
//   DELETE /users/me/uploads/<t>   completes the ticket -> 201, Location: /videos/<id>
//   PATCH  /videos/<id>            JSON settings (name, embed), kept
//   GET    /videos/<id>            {duration (seconds, read from the MP4's mvhd box), status, name}
//   POST   /videos/<id>/pictures   time=&active= -> {sizes:[{link}]}; the time must lie in the video
//   GET    /pictures/<id>_<n>.png  a plain placeholder picture (no video decoder here)
// Every call needs "Authorization: Bearer <token>" with a non-empty token. Tests read what was kept
// through video(id) and pictures(id).
package stubs.vimeo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VimeoApi implements HttpHandler {

    private static VimeoApi instance;
    private final String base;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> videos = new HashMap<String, byte[]>();
    private final Map<String, String> names = new HashMap<String, String>();
    private final Map<String, List<Integer>> pictures = new HashMap<String, List<Integer>>();
    private int next = 1000;

    private VimeoApi(String base) {
        this.base = base;
    }

    /** The one stand-in of the JVM. */
    public static synchronized VimeoApi get() {
        if (instance == null) {
            instance = new VimeoApi("https://api.vimeo.com");
        }
        return instance;
    }

    public synchronized byte[] video(String id) {
        return videos.get(id);
    }

    public synchronized List<Integer> pictures(String id) {
        return pictures.get(id);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] body = readAll(ex.getRequestBody());
            // Any non-empty bearer token is accepted here, whatever its value; the real API also
            // checks that the token is valid and answers 401 for one it does not know.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                send(ex, 401, "{\"error\":\"unauthorized\"}", null);
                return;
            }
            synchronized (this) {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException | org.json.JSONException e) {
            send(ex, 500, "{\"error\":\"" + e + "\"}", null);
        }
    }

    private void route(HttpExchange ex, String method, String path, byte[] body) throws IOException, org.json.JSONException {
        String[] p = path.substring(1).split("/");
        if (method.equals("POST") && path.equals("/me/videos")) {
            if (!"streaming".equals(form(body).get("type"))) {
                send(ex, 400, "{\"error\":\"type\"}", null);
                return;
            }
            String ticket = "t" + (next++);
            uploads.put(ticket, null);
            send(ex, 201, "{\"ticket_id\":\"" + ticket + "\",\"upload_link_secure\":\"" + base + "/upload/" + ticket
                    + "\",\"complete_uri\":\"/users/me/uploads/" + ticket + "\"}", null);
        } else if (method.equals("POST") && p.length == 2 && p[0].equals("upload") && uploads.containsKey(p[1])) {
            byte[] file = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body, "file_data");
            if (file == null || file.length == 0) {
                send(ex, 400, "{\"error\":\"file_data\"}", null);
                return;
            }
            uploads.put(p[1], file);
            send(ex, 200, "{}", null);
        } else if (method.equals("DELETE") && path.startsWith("/users/me/uploads/")) {
            byte[] file = uploads.remove(p[3]);
            if (file == null) {
                send(ex, 404, "{\"error\":\"no upload\"}", null);
                return;
            }
            String id = String.valueOf(next++);
            videos.put(id, file);
            pictures.put(id, new ArrayList<Integer>());
            send(ex, 201, "", "/videos/" + id);
        } else if (p.length >= 2 && p[0].equals("videos") && videos.containsKey(p[1])) {
            String id = p[1];
            if (method.equals("PATCH") && p.length == 2) {
                String json = new String(body, StandardCharsets.UTF_8);
                names.put(id, new org.json.JSONObject(json).optString("name"));
                // The request's own JSON is echoed back as the answer, while the real API answers
                // a PATCH with the whole updated video object.
                send(ex, 200, json, null);
            } else if (method.equals("GET") && p.length == 2) {
                // The status is always "available" right after the upload completes, and only
                // these four fields are sent; the real API reports other states, such as
                // transcoding, while it processes a new upload, and it returns a much larger video
                // object.
                send(ex, 200, "{\"uri\":\"/videos/" + id + "\",\"name\":" + org.json.JSONObject.quote(String.valueOf(names.get(id)))
                        + ",\"duration\":" + duration(videos.get(id)) + ",\"status\":\"available\"}", null);
            } else if (method.equals("POST") && p.length == 3 && p[2].equals("pictures")) {
                String time = form(body).get("time");
                int t = time == null ? -1 : Integer.parseInt(time);
                if (t < 0 || t > Math.max(1, duration(videos.get(id)))) {
                    send(ex, 400, "{\"error\":\"time\"}", null);
                    return;
                }
                List<Integer> list = pictures.get(id);
                list.add(t);
                send(ex, 201, "{\"time\":" + t + ",\"active\":true,\"sizes\":[{\"width\":100,\"link\":\"" + base
                        + "/pictures/" + id + "_" + list.size() + ".png\"}]}", null);
            } else {
                send(ex, 405, "{}", null);
            }
        } else if (method.equals("GET") && p.length == 2 && p[0].equals("pictures")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, PNG.length);
            ex.getResponseBody().write(PNG);
            ex.close();
        } else {
            send(ex, 404, "{\"error\":\"not found\"}", null);
        }
    }

    /** Seconds of an MP4, from its movie header (moov/mvhd); 0 when the file has none. */
    static int duration(byte[] mp4) {
        ByteBuffer b = ByteBuffer.wrap(mp4);
        int end = mp4.length;
        while (b.position() + 8 <= end) {
            int start = b.position();
            long size = b.getInt() & 0xffffffffL;
            String type = new String(mp4, start + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8 || start + size > end) {
                return 0;
            }
            if (type.equals("moov")) {
                b.position(start + 8);
                end = (int) (start + size);
                continue;
            }
            if (type.equals("mvhd")) {
                int version = mp4[start + 8];
                b.position(start + (version == 1 ? 28 : 20));
                long scale = b.getInt() & 0xffffffffL;
                long length = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : (int) (length / scale);
            }
            b.position((int) (start + size));
        }
        return 0;
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** The bytes of the named part of a multipart/form-data body. */
    private static byte[] filePart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String data = part.substring(headerEnd + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String body, String location) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A 1x1 grey PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");
}
