/*
 * Stand-in for the small outside hosts the app fetches from: the congress news RSS feed (/feed, with
 * a page per item at /news/{n}), the weather service (/weather, the JSON fields ActivityWeather reads)
 * and the push-registration backend (/android-push/getdevice.php, form field regid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

final class Hosts {

    private Hosts() {
    }

    static void feed(HttpExchange ex) throws Exception {
        JsonObject news = StubServer.readJson("news.json").getAsJsonObject();
        String base = StubServer.base(ex);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        x.append("<title>").append(esc(news.get("title").getAsString())).append("</title>\n");
        x.append("<link>").append(base).append("feed</link>\n");
        JsonArray items = news.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i).getAsJsonObject();
            x.append("<item><title>").append(esc(it.get("title").getAsString())).append("</title>")
                    .append("<link>").append(base).append("news/").append(i + 1).append("</link>")
                    .append("<pubDate>").append(StubServer.rfc1123(StubServer.START.minusHours(it.get("hoursAgo").getAsLong())))
                    .append("</pubDate><description>").append(esc(it.get("text").getAsString()))
                    .append("</description></item>\n");
        }
        x.append("</channel></rss>\n");
        StubServer.send(ex, 200, "application/rss+xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void newsPage(HttpExchange ex) throws Exception {
        JsonArray items = StubServer.readJson("news.json").getAsJsonObject().getAsJsonArray("items");
        int n;
        try {
            n = Integer.parseInt(ex.getRequestURI().getPath().substring("/news/".length()));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > items.size()) {
            StubServer.send(ex, 404, "text/plain", "No such news item".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject it = items.get(n - 1).getAsJsonObject();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(it.get("title").getAsString()) + "</title></head><body><h1>"
                + esc(it.get("title").getAsString()) + "</h1><p>" + esc(it.get("text").getAsString()) + "</p></body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The forecast from the day the server started, in the layout of the weather service the app calls. */
    static void weather(HttpExchange ex) throws Exception {
        Map<String, String> q = StubServer.query(ex);
        if (q.getOrDefault("key", "").isEmpty()) {
            StubServer.send(ex, 403, "text/plain", "Missing API key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject cities = StubServer.readJson("weather.json").getAsJsonObject().getAsJsonObject("cities");
        String city = q.getOrDefault("q", "").split(",")[0].trim();
        JsonObject data = new JsonObject();
        JsonArray days = null;
        for (Map.Entry<String, JsonElement> e : cities.entrySet()) {
            if (e.getKey().equalsIgnoreCase(city)) {
                days = e.getValue().getAsJsonArray();
                city = e.getKey();
            }
        }
        if (days == null) {
            JsonObject err = new JsonObject();
            err.addProperty("msg", "Unable to find any matching weather location to the query submitted!");
            JsonArray errs = new JsonArray();
            errs.add(err);
            data.add("error", errs);
        } else {
            int count = Math.min(days.size(), parse(q.get("num_of_days"), 5));
            JsonObject req = new JsonObject();
            req.addProperty("query", city);
            req.addProperty("type", "City");
            JsonArray reqs = new JsonArray();
            reqs.add(req);
            data.add("request", reqs);
            JsonArray weather = new JsonArray();
            LocalDate day = StubServer.START.toLocalDate();
            for (int i = 0; i < count; i++) {
                JsonObject d = days.get(i).getAsJsonObject();
                JsonObject w = new JsonObject();
                w.addProperty("date", day.plusDays(i).toString());
                w.addProperty("tempMaxC", d.get("tempMaxC").getAsString());
                w.addProperty("tempMaxF", String.valueOf(Math.round(d.get("tempMaxC").getAsInt() * 9 / 5.0 + 32)));
                w.addProperty("tempMinC", d.get("tempMinC").getAsString());
                w.addProperty("tempMinF", String.valueOf(Math.round(d.get("tempMinC").getAsInt() * 9 / 5.0 + 32)));
                w.addProperty("weatherCode", d.get("weatherCode").getAsString());
                JsonObject desc = new JsonObject();
                desc.addProperty("value", d.get("weatherDesc").getAsString());
                JsonArray descs = new JsonArray();
                descs.add(desc);
                w.add("weatherDesc", descs);
                weather.add(w);
            }
            data.add("weather", weather);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        StubServer.json(ex, 200, o);
    }

    /** Stores the device's registration id sent as the form field regid. */
    static void push(HttpExchange ex) throws Exception {
        String regid = null;
        for (String part : StubServer.body(ex).split("&")) {
            if (part.startsWith("regid=")) regid = StubServer.decode(part.substring(6));
        }
        if (!ex.getRequestMethod().equals("POST") || regid == null || regid.isEmpty()) {
            StubServer.send(ex, 400, "text/plain", "regid missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (StubServer.pushIds) {
            boolean known = false;
            for (JsonElement e : StubServer.pushIds) known |= e.getAsString().equals(regid);
            if (!known) StubServer.pushIds.add(regid);
        }
        StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
