/*
 * Stand-in for the news feed's server (the zenkit's feed service, which can't be had here). It serves,
 * from the plain data file zen-feed.json beside this one (or the file named by the system property
 * zapzap.zen.feed), what the kit's FeedController reads under its base URL ".../zen/":
 *   GET feed[?page=N]      {"items": [items of that page], "next": "feed?page=N+1" or null}
 *   GET teasers?count=N    {"id": an id that changes with the items, "items": [the first N items]}
 *   GET page/<id>          the item's page (HTML, from its "body")
 *   GET stat?...           a stats call: counted, answered 204
 * Items are {"id", "type", "title", "text", "domain", "date", "body"}; their links and stats URLs are
 * made here, relative to the base URL. It runs on the loopback address, on the port it is given (0 picks
 * a free one), or mounted on another server through handle().
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ZenFeedServer implements HttpHandler {
    static final int PAGE_SIZE = 10;

    private JSONArray items = new JSONArray();
    private final List<String> stats = new ArrayList<>();
    private final AtomicInteger feedCalls = new AtomicInteger();
    private HttpServer server;

    /** A server holding the items of the data file. */
    public ZenFeedServer() {
        File file = new File(System.getProperty("zapzap.zen.feed", "stubs/stubs/backend/zen-feed.json"));
        try {
            load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("zen feed data: " + file, e);
        }
    }

    /** Replaces the items served: {"items": [...]}. */
    public synchronized void load(String json) throws JSONException {
        items = new JSONObject(json).getJSONArray("items");
    }

    /** Serves on the loopback address; port 0 picks a free one. Returns the base URL of the feed. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/zen/", this);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/zen/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The stats calls received, oldest first (their query strings). */
    public synchronized List<String> getStats() {
        return new ArrayList<>(stats);
    }

    public int getFeedCalls() {
        return feedCalls.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(uri.getPath().indexOf("/zen/") + 5);
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        try {
            if (path.equals("feed")) {
                feedCalls.incrementAndGet();
                send(exchange, 200, "application/json", feed(intParam(query, "page", 1)));
            } else if (path.equals("teasers")) {
                send(exchange, 200, "application/json", teasers(intParam(query, "count", 5)));
            } else if (path.startsWith("page/")) {
                JSONObject item = find(path.substring(5));
                if (item == null) {
                    send(exchange, 404, "text/plain", "no such item");
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + item.optString("title")
                            + "</title></head><body><h1>" + item.optString("title") + "</h1><p>" + item.optString("body") + "</p></body></html>");
                }
            } else if (path.equals("stat")) {
                synchronized (this) {
                    stats.add(query);
                }
                send(exchange, 204, null, null);
            } else {
                send(exchange, 404, "text/plain", "unknown call");
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private synchronized String feed(int page) throws JSONException {
        JSONArray out = new JSONArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(items.length(), from + PAGE_SIZE); i++) {
            out.put(served(items.getJSONObject(i)));
        }
        JSONObject json = new JSONObject().put("items", out);
        json.put("next", from + PAGE_SIZE < items.length() ? "feed?page=" + (page + 1) : JSONObject.NULL);
        return json.toString();
    }

    private synchronized String teasers(int count) throws JSONException {
        JSONArray out = new JSONArray();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < Math.min(count, items.length()); i++) {
            JSONObject item = items.getJSONObject(i);
            out.put(served(item));
            ids.append(item.getString("id")).append(',');
        }
        String id = Integer.toHexString(ids.toString().hashCode());
        return new JSONObject().put("id", "t" + id).put("items", out).toString();
    }

    /** The item as the kit reads it: its page and stats links added. */
    private static JSONObject served(JSONObject item) throws JSONException {
        String id = item.getString("id");
        JSONObject out = new JSONObject(item.toString());
        out.remove("body");
        out.put("link", "page/" + id);
        out.put("stat_show", "stat?event=show&id=" + id);
        out.put("stat_click", "stat?event=click&id=" + id);
        return out;
    }

    private synchronized JSONObject find(String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static int intParam(String query, String name, int fallback) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return Integer.parseInt(pair.substring(name.length() + 1));
                } catch (NumberFormatException e) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        if (code != 204) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
