/*
 * Stand-in for the app's own backend server (the hosts in org.telegram.zapzap.Variaveis and the
 * placeholder hosts *.example that the app calls), which can't be had. Not the real service: a small
 * loopback server that keeps what the app posts and answers its reads from that storage, seeded from
 * seed.json beside this file.
 *
 * One port, the one in the setting zapzap.backend (host:port), serves three ways by the first byte
 * a client sends: plain HTTP, TLS (a second, internal listener with the key store named by
 * javax.net.ssl.trustStore, made by the build) and SOCKS5. As the JVM's SOCKS proxy (socksProxyHost /
 * socksProxyPort) it takes the connections to the placeholder hosts, which the hosts file given with
 * jdk.net.hosts.file resolves to this machine; port 443 goes to TLS, 80 to HTTP, others are refused.
 *
 * Endpoints live per area in the files *Endpoints.java of this package, each with a
 * static void register(); a new file of that name is found and registered without touching this one.
 *
 * API for tests (rows are String maps; the storage is one per JVM, shared by all test sandboxes):
 * - ensureStarted(): starts the server once per JVM (later calls do nothing); it stops with the JVM.
 * - reset(): drops everything and loads the seed again.
 * - table(name): the live rows of one table (created empty when missing); change them under
 *   synchronized (BackendServer.lock()) while the app may be calling.
 * - find(table, key, value): the first row whose key equals value, or null; where(table, key, value): all.
 * - add(table, key1, value1, key2, value2, ...): adds a row and returns it.
 * - table("cleartext"): a row (path, host) for each call that sent HTTP Basic auth over plain HTTP.
 * For endpoints: on(path, basicAuth, endpoint) and the helpers pick, num, km.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** One call as an endpoint sees it. */
    public static class Call {
        public final String method, path, host;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The request body as text (for bodies that are not form fields, such as JSON). */
        public String body = "";
        /** The request body as sent, and the exchange (headers, caller's address). */
        public byte[] bytes = new byte[0];
        public HttpExchange exchange;

        Call(String method, String path, String host) {
            this.method = method;
            this.path = path;
            this.host = host;
        }

        /** The parameter, or the answer 400 when it is missing or empty. */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Refused(400, "missing " + name);
            return v.trim();
        }

        public String get(String name, String otherwise) {
            String v = params.get(name);
            return v == null ? otherwise : v;
        }
    }

    /** Answers the call with an HTTP error status. */
    public static class Refused extends RuntimeException {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An endpoint returns a String (sent as text), another object (sent as JSON) or null (404). */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    private static final String STORE = "zapzap.backend.store";
    private static final Map<String, Endpoint> ROUTES = new LinkedHashMap<>();
    private static final Map<String, Boolean> AUTH = new LinkedHashMap<>();
    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

    /**
     * Registers an endpoint for a path (a path ending in "/" serves all paths under it). With basicAuth,
     * calls without Variaveis.USUARIO_ZAPZAP / SENHA_ZAPZAP in HTTP Basic auth get 401.
     */
    public static void on(String path, boolean basicAuth, Endpoint endpoint) {
        ROUTES.put(path, endpoint);
        AUTH.put(path, basicAuth);
    }

    public static Object lock() {
        return store();
    }

    public static synchronized void ensureStarted() {
        Properties sys = System.getProperties();
        synchronized (sys) {
            if (sys.get(STORE) != null) return;
            sys.put(STORE, new LinkedHashMap<String, List<Map<String, String>>>());
        }
        reset();
        registerAreas();
        try {
            String setting = System.getProperty("zapzap.backend");
            int port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            http.createContext("/", BackendServer::serve);
            http.start();
            int tlsPort = -1;
            String keys = System.getProperty("javax.net.ssl.trustStore");
            if (keys != null) {
                char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keys)) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                tls.createSSLEngine(); // sets up the JDK's TLS tables before a test runner adds another provider
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/", BackendServer::serve);
                https.start();
                tlsPort = https.getAddress().getPort();
            }
            ServerSocket front = new ServerSocket(port, 50, loopback);
            int plainPort = http.getAddress().getPort(), securePort = tlsPort;
            daemon(() -> {
                while (true) {
                    Socket s = front.accept();
                    daemon(() -> route(s, plainPort, securePort, port));
                }
            });
        } catch (Exception e) {
            System.getProperties().remove(STORE);
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, String>>> store() {
        Object s = System.getProperties().get(STORE);
        if (s == null) throw new IllegalStateException("BackendServer.ensureStarted() first");
        return (Map<String, List<Map<String, String>>>) s;
    }

    public static List<Map<String, String>> table(String name) {
        synchronized (lock()) {
            return store().computeIfAbsent(name, k -> new ArrayList<>());
        }
    }

    public static Map<String, String> find(String table, String key, String value) {
        synchronized (lock()) {
            for (Map<String, String> row : table(table)) if (value.equals(row.get(key))) return row;
            return null;
        }
    }

    /** The rows of a table whose key equals value (all rows when value is null). */
    public static List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (lock()) {
            for (Map<String, String> row : table(table)) if (value == null || value.equals(row.get(key))) rows.add(row);
        }
        return rows;
    }

    /** A copy of the row with only the given keys; "out=in" sends the field in under the name out. */
    public static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) {
            int eq = k.indexOf('=');
            String v = row.get(eq < 0 ? k : k.substring(eq + 1));
            out.put(eq < 0 ? k : k.substring(0, eq), v == null ? "0" : v);
        }
        return out;
    }

    public static List<Map<String, String>> pick(List<Map<String, String>> rows, String... keys) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) out.add(pick(row, keys));
        return out;
    }

    /** A field as a number (0 when missing or not a number). */
    public static double num(Map<String, String> row, String key) {
        try {
            return Double.parseDouble(row.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Distance in km between two points given in degrees. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Adds a row of alternating keys and values and returns it. */
    public static Map<String, String> add(String table, String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        synchronized (lock()) {
            table(table).add(row);
        }
        return row;
    }

    public static void reset() {
        synchronized (lock()) {
            store().clear();
            InputStream in = BackendServer.class.getResourceAsStream("seed.json");
            JsonElement seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject().entrySet()) {
                List<Map<String, String>> rows = table(t.getKey());
                for (JsonElement r : t.getValue().getAsJsonArray()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> f : r.getAsJsonObject().entrySet())
                        row.put(f.getKey(), (f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString())
                                .replace("{backend}", System.getProperty("zapzap.backend")));
                    rows.add(row);
                }
            }
        }
    }

    /** Registers every class of this package whose name ends in "Endpoints". */
    private static void registerAreas() {
        try {
            URL dir = BackendServer.class.getResource("BackendServer.class");
            java.io.File[] files = new java.io.File(dir.toURI()).getParentFile().listFiles();
            for (java.io.File f : files) {
                String name = f.getName();
                if (name.endsWith("Endpoints.class"))
                    Class.forName("stubs.backend." + name.substring(0, name.length() - 6))
                            .getMethod("register").invoke(null);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend endpoints", e);
        }
    }

    private static void serve(HttpExchange ex) throws java.io.IOException {
        if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("api.vimeo.com")) { stubs.vimeo.VimeoApi.get().handle(ex); return; }
        if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("upload-server.example")) { SpeedTestEndpoints.upload(ex); return; } // streamed
        int status = 200;
        byte[] out;
        String type = "text/html; charset=utf-8";
        try {
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("Host"));
            parse(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(ex.getRequestBody());
            call.body = new String(body, StandardCharsets.UTF_8);
            call.bytes = body;
            call.exchange = ex;
            if (!(ex instanceof com.sun.net.httpserver.HttpsExchange) && ex.getRequestHeaders().getFirst("Authorization") != null)
                add("cleartext", "path", call.path, "host", call.host);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, call);
            else if (body.length > 0) parse(new String(body, StandardCharsets.UTF_8), call.params);
            String path = call.path;
            while (!ROUTES.containsKey(path) && path.length() > 1)
                path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
            Endpoint e = ROUTES.get(path);
            if (e == null) throw new Refused(404, "no endpoint " + call.path);
            if (AUTH.get(path) && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"zapzap\"");
                throw new Refused(401, "unauthorized");
            }
            Object result;
            synchronized (lock()) {
                result = e.handle(call);
            }
            if (result == null) throw new Refused(404, "not found");
            if (result instanceof byte[]) type = "image/png";
            else if (!(result instanceof String)) type = "application/json; charset=utf-8";
            out = result instanceof byte[] ? (byte[]) result
                    : (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
        } catch (Refused r) {
            status = r.status;
            out = r.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean authorized(String header) {
        String expected = org.telegram.zapzap.Variaveis.USUARIO_ZAPZAP + ":" + org.telegram.zapzap.Variaveis.SENHA_ZAPZAP;
        return header != null && header.startsWith("Basic ")
                && expected.equals(new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                into.put(pair.substring(0, Math.max(eq, 0)), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
    }

    /** Fields and files of a multipart/form-data body; a file's parameter holds its file name. */
    static void multipart(byte[] body, String contentType, Call call) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            String name = h < 0 ? null : attr(part.substring(0, h), "name");
            if (name == null) continue;
            String file = attr(part.substring(0, h), "filename");
            byte[] value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) call.files.put(name, value);
            call.params.put(name, file != null ? file : new String(value, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
            }
        }, "backend-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Sends one connection on to the HTTP or TLS listener, after a SOCKS5 handshake when it is one. */
    private static void route(Socket client, int plainPort, int tlsPort, int ownPort) throws Exception {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            int first = peek(in);
            if (first == 5) {
                in.read();
                in.skip(in.read());
                out.write(new byte[]{5, 0});
                byte[] head = new byte[4];
                readFully(in, head);
                int len = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.read();
                readFully(in, new byte[len]);
                int destPort = (in.read() << 8) | in.read();
                boolean ok = destPort == 80 || destPort == 443 || destPort == ownPort;
                out.write(new byte[]{5, (byte) (ok ? 0 : 5), 0, 1, 0, 0, 0, 0, 0, 0});
                if (!ok) return;
                first = peek(in);
            }
            int target = first == 0x16 ? tlsPort : plainPort;
            if (target < 0) return;
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), target)) {
                daemon(() -> {
                    pipe(in, s.getOutputStream());
                    s.shutdownOutput();
                });
                pipe(s.getInputStream(), out);
            }
        }
    }

    private static int peek(InputStream in) throws java.io.IOException {
        in.mark(1);
        int b = in.read();
        in.reset();
        return b;
    }

    private static void readFully(InputStream in, byte[] b) throws java.io.IOException {
        for (int off = 0, n; off < b.length; off += n) if ((n = in.read(b, off, b.length - off)) < 0) throw new java.io.EOFException();
    }

    private static void pipe(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }
}
