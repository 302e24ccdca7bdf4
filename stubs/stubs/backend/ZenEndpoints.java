/*
 * Stand-in endpoints for the news feed's server (the zenkit's feed service, which can't be had), under
 * /zen/ (the kit's FeedController asks http://<zapzap.backend>/zen/...). Its items come from the plain
 * file zen-feed.json beside this one ({"items": [{"id", "type", "title", "text", "domain", "date",
 * "body"}]}); links and stats URLs are made here, relative to /zen/:
 *   feed[?page=N]     {"items": [a page of PAGE_SIZE items], "next": "feed?page=N+1" or null}
 *   teasers?count=N   {"id": an id that changes with the items, "items": [the first N items]}
 *   page/<id>         the item's page (HTML, from its "body")
 *   stat?...          a stats call, kept (its query) and answered empty
 * API for tests: load(json) replaces the items, reset() reloads the file, stats() lists the stats calls,
 * feedCalls() counts the feed calls, fail(status) answers every call with that HTTP status (0: serve).
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZenEndpoints {
    static final int PAGE_SIZE = 10;

    private static List<Map<String, String>> items;
    private static final List<String> stats = new ArrayList<>();
    private static int feedCalls;
    private static int failStatus;

    public static void register() {
        on("/zen/", false, ZenEndpoints::serve);
    }

    public static synchronized void load(String json) {
        Map<String, List<Map<String, String>>> data = new Gson().fromJson(json,
                new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        items = data.get("items");
    }

    public static synchronized void reset() {
        String file = System.getProperty("zapzap.zen.feed", "stubs/stubs/backend/zen-feed.json");
        try (FileInputStream in = new FileInputStream(file)) {
            load(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("zen feed data: " + file, e);
        }
        stats.clear();
        feedCalls = 0;
        failStatus = 0;
    }

    public static synchronized List<String> stats() {
        return new ArrayList<>(stats);
    }

    public static synchronized int feedCalls() {
        return feedCalls;
    }

    public static synchronized void fail(int status) {
        failStatus = status;
    }

    private static synchronized Object serve(Call c) {
        if (items == null) {
            reset();
        }
        if (failStatus != 0) {
            throw new Refused(failStatus, "feed server error");
        }
        String path = c.path.substring(c.path.indexOf("/zen/") + 5);
        if (path.equals("feed")) {
            feedCalls++;
            int page = Integer.parseInt(c.get("page", "1"));
            List<Map<String, String>> out = new ArrayList<>();
            int from = (page - 1) * PAGE_SIZE;
            for (int i = from; i < Math.min(items.size(), from + PAGE_SIZE); i++) {
                out.add(served(items.get(i)));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", out);
            answer.put("next", from + PAGE_SIZE < items.size() ? "feed?page=" + (page + 1) : null);
            return answer;
        }
        if (path.equals("teasers")) {
            int count = Integer.parseInt(c.get("count", "5"));
            List<Map<String, String>> out = new ArrayList<>();
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < Math.min(count, items.size()); i++) {
                out.add(served(items.get(i)));
                ids.append(items.get(i).get("id")).append(',');
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", "t" + Integer.toHexString(ids.toString().hashCode()));
            answer.put("items", out);
            return answer;
        }
        if (path.startsWith("page/")) {
            for (Map<String, String> item : items) {
                if (item.get("id").equals(path.substring(5))) {
                    return "<html><head><title>" + item.get("title") + "</title></head><body><h1>" + item.get("title")
                            + "</h1><p>" + item.get("body") + "</p></body></html>";
                }
            }
            return null;
        }
        if (path.equals("stat")) {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, String> p : c.params.entrySet()) {
                q.append(q.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
            }
            stats.add(q.toString());
            return "";
        }
        return null;
    }

    /** The item as the kit reads it: its page and stats links added. */
    private static Map<String, String> served(Map<String, String> item) {
        Map<String, String> out = new LinkedHashMap<>(item);
        String id = item.get("id");
        out.remove("body");
        out.put("link", "page/" + id);
        out.put("stat_show", "stat?event=show&id=" + id);
        out.put("stat_click", "stat?event=click&id=" + id);
        return out;
    }
}
