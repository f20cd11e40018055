/*
 * Stand-in for the beacon cloud that the SDK (com.valtenor.sdk) calls, under the path prefix /cloud:
 * the app-token check, beacons and sites (paged, modifiedAfter), beacon regions, the nearby
 * look-ups, beacon versions (paged list too) and firmware images of the beacons' models, beacon visits and events (stored), and the management calls as a plain store of the
 * JSON objects sent to it, answered under the keys the SDK reads. Every call needs the SDK's
 * "Authorization: ValteNor <base64 of token or token:user:password>" header with a known app token.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class BeaconCloud {

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static final Map<String, String> SINGULAR = Map.of("teams", "team", "apps", "app", "sites", "site", "categories", "category",
            "beacons", "beacon", "teaminvites", "teamInvite", "beaconRegions", "beaconRegion");

    final JsonObject tokens;
    final JsonObject lookups;
    /** collection name → id → record */
    final Map<String, Map<String, JsonObject>> store = new LinkedHashMap<>();
    final JsonArray beaconVisits = new JsonArray(), events = new JsonArray(), versions = new JsonArray();

    BeaconCloud(JsonObject data) {
        tokens = data.getAsJsonObject("appTokens").deepCopy();
        lookups = data.getAsJsonObject("lookups");
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("collections").entrySet()) {
            for (JsonElement e : c.getValue().getAsJsonArray()) put(c.getKey(), e.getAsJsonObject().deepCopy());
        }
        for (String k : SINGULAR.keySet()) coll(k);
        for (JsonObject b : coll("beacons").values()) versions.add(version(b, null));
    }

    Map<String, JsonObject> coll(String name) {
        return store.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    void put(String coll, JsonObject o) {
        coll(coll).put(o.get("id").getAsString(), o);
    }

    void handle(HttpExchange ex) throws Exception {
        String[] s = ex.getRequestURI().getPath().substring("/cloud/".length()).replaceAll("/+$", "").split("/");
        String m = ex.getRequestMethod();
        Map<String, String> q = StubServer.query(ex);
        String[] auth = credentials(ex);
        JsonObject app = auth == null ? null : app(auth[0]);
        if (app == null) {
            error(ex, 401, "Unauthorized");
            return;
        }
        String team = app.get("teamID").getAsString();
        int n = s.length;
        String p0 = s[0], p1 = n > 1 ? s[1] : null, p2 = n > 2 ? s[2] : null;

        if (m.equals("GET")) {
            if (n == 2 && p0.equals("apps") && tokens.has(p1)) { one(ex, "app", app(p1)); return; }
            if (n == 3 && p0.equals("apps") && p2.equals("beaconRegions")) {
                JsonObject a = app(p1);
                if (a == null) { error(ex, 404, "No such app"); return; }
                page(ex, q, "beaconRegions", select("beaconRegions", "teamID", a.get("teamID").getAsString(), q));
                return;
            }
            if (n == 3 && p0.equals("apps") && p2.equals("requestapptoken")) {
                for (Map.Entry<String, JsonElement> t : tokens.entrySet()) {
                    if (t.getValue().getAsString().equals(p1)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("appToken", t.getKey());
                        StubServer.json(ex, 200, o);
                        return;
                    }
                }
                error(ex, 404, "No such app");
                return;
            }
            if (n == 1 && p0.equals("beacons")) { page(ex, q, "beacons", select("beacons", "teamID", team, q)); return; }
            if (n == 2 && p0.equals("beacons") && p1.equals("nearby")) {
                nearby(ex, q, find("beacons", b -> q.getOrDefault("proximityUUID", "").equalsIgnoreCase(str(b, "proximityUUID"))
                        && q.getOrDefault("major", "").equals(str(b, "major")) && q.getOrDefault("minor", "").equals(str(b, "minor"))));
                return;
            }
            if (n == 3 && p0.equals("beacons") && p2.equals("nearby")) {
                nearby(ex, q, find("beacons", b -> p1.equalsIgnoreCase(str(b, "bluetoothAddress"))));
                return;
            }
            if (n == 1 && p0.equals("sites")) { page(ex, q, "sites", select("sites", "teamID", team, q)); return; }
            if (n == 2 && p0.equals("sites") && p1.equals("nearby")) { sitesNearby(ex, q); return; }
            if (n == 3 && p0.equals("sites") && (p2.equals("beacons") || p2.equals("categories"))) {
                JsonArray beacons = select("beacons", "siteID", p1, q);
                page(ex, q, p2, p2.equals("beacons") ? beacons : categoriesOf(beacons));
                return;
            }
            if (n == 1 && (p0.equals("categories") || p0.equals("teams") || p0.equals("teaminvites"))) {
                // Invites are filed under the names the SDK's Gson gives BCTeamInvite's fields.
                JsonArray list = q.containsKey("teamID") ? select(p0, p0.equals("teaminvites") ? "mTeamID" : "teamID", q.get("teamID"), q) : select(p0, null, null, q);
                if (p0.equals("teaminvites")) {
                    JsonObject o = new JsonObject();
                    o.add("teamInvites", list);
                    StubServer.json(ex, 200, o);
                } else {
                    page(ex, q, p0, list);
                }
                return;
            }
            if (n == 3 && p0.equals("teams") && (p2.equals("apps") || p2.equals("sites") || p2.equals("beacons") || p2.equals("categories")
                    || p2.equals("teammates") || p2.equals("alerts"))) {
                JsonArray list = select(p2, "teamID", p1, q);
                if (p2.equals("alerts")) list = between(list, q.get("fromUtcDate"), q.get("toUtcDate"));
                page(ex, q, p2, list);
                return;
            }
            if (n == 5 && p0.equals("teams") && s[2].equals("sites") && s[4].equals("beacons")) {
                page(ex, q, "beacons", select("beacons", "siteID", s[3], q));
                return;
            }
            if (s[n - 1].equals("insights")) { insights(ex, s, q); return; }
            if (n == 2 && p0.equals("account") && p1.equals("verifycredentials")) { verify(ex, auth); return; }
            if (n == 1 && lookups.has(p0)) { StubServer.json(ex, 200, lookups.get(p0)); return; }
            if (n == 3 && p0.equals("beacons") && p2.equals("versions")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : versions) if (p1.equals(str(e.getAsJsonObject(), "beaconID"))) list.add(e);
                page(ex, q, "versions", list);
                return;
            }
            if (n == 4 && p0.equals("beaconModels") && p2.equals("firmware")) {
                if (find("beacons", b -> p1.equals(str(b, "modelNumber")) && s[3].equals(str(b, "latestFirmwareVersion"))) == null) {
                    error(ex, 404, "No such firmware");
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("firmware", Base64.getEncoder().encodeToString(firmware(p1, s[3])));
                StubServer.json(ex, 200, o);
                return;
            }
            if (n == 4 && p0.equals("beacons") && p2.equals("versions")) {
                JsonObject v = null;
                for (JsonElement e : versions) {
                    JsonObject o = e.getAsJsonObject();
                    if (p1.equals(str(o, "beaconID")) && (s[3].equals("latest") || s[3].equals(str(o, "version")))) v = o;
                }
                one(ex, "version", v);
                return;
            }
            if (n == 2 && SINGULAR.containsKey(p0)) { one(ex, SINGULAR.get(p0), coll(p0).get(p1)); return; }
        } else if (m.equals("POST")) {
            if (n == 1 && (p0.equals("beaconvisits") || p0.equals("events"))) {
                JsonElement list = StubServer.jsonBody(ex).get(p0.equals("events") ? "events" : "beaconVisits");
                if (list == null || !list.isJsonArray()) { error(ex, 400, "No " + p0 + " in the body"); return; }
                (p0.equals("events") ? events : beaconVisits).addAll(list.getAsJsonArray());
                StubServer.json(ex, 201, new JsonObject());
                return;
            }
            if (n == 1 && SINGULAR.containsKey(p0)) {
                JsonObject o = StubServer.jsonBody(ex);
                if (!o.has("id") || o.get("id").isJsonNull()) o.addProperty("id", UUID.randomUUID().toString());
                String now = now();
                o.addProperty("createdAt", now);
                o.addProperty("modifiedAt", now);
                if (p0.equals("apps")) tokens.addProperty(UUID.randomUUID().toString().replace("-", ""), o.get("id").getAsString());
                put(p0, o);
                one(ex, SINGULAR.get(p0), o);
                return;
            }
        } else if (m.equals("PUT")) {
            if (n == 5 && p0.equals("beacons") && p2.equals("versions") && s[4].equals("confirm")) {
                JsonObject v = null;
                for (JsonElement e : versions) {
                    JsonObject o = e.getAsJsonObject();
                    if (p1.equals(str(o, "beaconID")) && s[3].equals(str(o, "version"))) v = o;
                }
                if (v != null) v.addProperty("confirmedAt", now());
                one(ex, "version", v);
                return;
            }
            if (n == 2 && SINGULAR.containsKey(p0)) {
                JsonObject o = coll(p0).get(p1);
                if (o == null) { error(ex, 404, "Not found"); return; }
                for (Map.Entry<String, JsonElement> e : StubServer.jsonBody(ex).entrySet()) o.add(e.getKey(), e.getValue());
                o.addProperty("id", p1);
                o.addProperty("modifiedAt", now());
                if (p0.equals("beacons")) {
                    o.addProperty("version", (o.has("version") ? o.get("version").getAsInt() : 0) + 1);
                    versions.add(version(o, null));
                }
                one(ex, SINGULAR.get(p0), o);
                return;
            }
        } else if (m.equals("DELETE")) {
            if (n == 2 && SINGULAR.containsKey(p0)) {
                if (coll(p0).remove(p1) == null) { error(ex, 404, "Not found"); return; }
                StubServer.json(ex, 200, new JsonObject());
                return;
            }
        }
        error(ex, 404, "Not found");
    }

    /** The decoded Authorization header: {token} or {token, user, password}; null when missing. */
    String[] credentials(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("ValteNor ")) return null;
        try {
            return new String(Base64.getDecoder().decode(h.substring(9).trim()), StandardCharsets.UTF_8).split(":", 3);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    JsonObject app(String token) {
        return tokens.has(token) ? coll("apps").get(tokens.get(token).getAsString()) : null;
    }

    void verify(HttpExchange ex, String[] auth) throws IOException {
        for (JsonObject u : coll("users").values()) {
            if (auth.length == 3 && auth[1].equals(str(u, "userName")) && auth[2].equals(str(u, "password"))) {
                JsonObject p = u.deepCopy();
                p.remove("password");
                one(ex, "user", p);
                return;
            }
        }
        error(ex, 401, "Invalid credentials");
    }

    // ---------------------------------------------------------------- lists

    interface Test {
        boolean ok(JsonObject o);
    }

    JsonObject find(String coll, Test t) {
        for (JsonObject o : coll(coll).values()) if (t.ok(o)) return o;
        return null;
    }

    /** Records of a collection with field == value (any when field is null), modified after ?modifiedAfter. */
    JsonArray select(String coll, String field, String value, Map<String, String> q) {
        JsonArray out = new JsonArray();
        Instant after = q.containsKey("modifiedAfter") ? instant(q.get("modifiedAfter")) : null;
        for (JsonObject o : coll(coll).values()) {
            if (field != null && !value.equals(str(o, field))) continue;
            Instant mod = instant(str(o, "modifiedAt"));
            if (after != null && mod != null && !mod.isAfter(after)) continue;
            out.add(o);
        }
        return out;
    }

    JsonArray between(JsonArray list, String from, String to) {
        Instant f = instant(from), t = instant(to);
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            Instant at = instant(str(e.getAsJsonObject(), "occurredAt"));
            if (at == null || ((f == null || !at.isBefore(f)) && (t == null || !at.isAfter(t)))) out.add(e);
        }
        return out;
    }

    JsonArray categoriesOf(JsonArray beacons) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement b : beacons) {
            JsonElement cats = b.getAsJsonObject().get("categories");
            if (cats == null || !cats.isJsonArray()) continue;
            for (JsonElement c : cats.getAsJsonArray()) {
                JsonObject full = coll("categories").get(str(c.getAsJsonObject(), "id"));
                if (full != null && seen.add(str(full, "id"))) out.add(full);
            }
        }
        return out;
    }

    /** The beacons of the site of the beacon looked up; 404 when no beacon matches. */
    void nearby(HttpExchange ex, Map<String, String> q, JsonObject match) throws IOException {
        if (match == null) {
            error(ex, 404, "No such beacon");
            return;
        }
        String site = str(match, "siteID");
        page(ex, q, "beacons", site == null ? single(match) : select("beacons", "siteID", site, Map.of()));
    }

    void sitesNearby(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat, lon, dist;
        try {
            lat = Double.parseDouble(q.get("latitude"));
            lon = Double.parseDouble(q.get("longitude"));
            dist = q.containsKey("distance") ? Double.parseDouble(q.get("distance")) : 3219;
        } catch (RuntimeException e) {
            error(ex, 400, "latitude and longitude are required");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject site : coll("sites").values()) {
            JsonElement a = site.get("address");
            if (a == null || !a.isJsonObject() || !a.getAsJsonObject().has("latitude")) continue;
            double la = a.getAsJsonObject().get("latitude").getAsDouble(), lo = a.getAsJsonObject().get("longitude").getAsDouble();
            if (metres(lat, lon, la, lo) <= dist) out.add(site);
        }
        page(ex, q, "sites", out);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** {"pagination": {page, pageCount, perPage}, key: [the page]}; perPage defaults to 10. */
    void page(HttpExchange ex, Map<String, String> q, String key, JsonArray all) throws IOException {
        int perPage = Math.max(1, Hosts.parse(q.get("perPage"), 10));
        int page = Math.max(1, Hosts.parse(q.get("page"), 1));
        int pageCount = Math.max(1, (all.size() + perPage - 1) / perPage);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) items.add(all.get(i));
        JsonObject p = new JsonObject(), o = new JsonObject();
        p.addProperty("page", page);
        p.addProperty("pageCount", pageCount);
        p.addProperty("perPage", perPage);
        p.addProperty("totalCount", all.size());
        o.add("pagination", p);
        o.add(key, items);
        StubServer.json(ex, 200, o);
    }

    void one(HttpExchange ex, String key, JsonObject o) throws IOException {
        if (o == null) {
            error(ex, 404, "Not found");
            return;
        }
        JsonObject r = new JsonObject();
        r.add(key, o);
        StubServer.json(ex, 200, r);
    }

    // ---------------------------------------------------------------- versions, insights

    JsonObject version(JsonObject b, String confirmedAt) {
        JsonObject v = new JsonObject();
        v.add("beaconID", b.get("id"));
        v.addProperty("version", b.has("version") ? b.get("version").getAsInt() : 1);
        for (String k : new String[] {"proximityUUID", "major", "minor", "firmwareVersion", "beaconMode", "beaconRegion", "beaconLoudness", "targetSpeed"}) {
            if (b.has(k)) v.add(k, b.get(k));
        }
        v.addProperty("createdAt", str(b, "modifiedAt"));
        if (confirmedAt != null) v.addProperty("confirmedAt", confirmedAt);
        return v;
    }

    /** A made-up firmware image of a beacon model and version: its name, then 256 bytes counting up. */
    static byte[] firmware(String model, String version) {
        byte[] name = ("firmware " + model + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] image = new byte[name.length + 256];
        System.arraycopy(name, 0, image, 0, name.length);
        for (int i = 0; i < 256; i++) image[name.length + i] = (byte) i;
        return image;
    }

    /** Visit counts and durations from the stored beacon visits of a beacon, site, category, app or team. */
    void insights(HttpExchange ex, String[] s, Map<String, String> q) throws IOException {
        String kind, id = s[s.length - 2];
        Test visitOf;
        if (s[0].equals("beacons") && s.length == 3) {
            kind = "beacon";
            JsonObject b = coll("beacons").get(id);
            visitOf = v -> b != null && str(b, "serialNumber") != null && str(b, "serialNumber").equals(str(v, "serialNumber"));
        } else if (s.length == 5 && s[2].equals("sites")) {
            kind = "site";
            visitOf = v -> id.equals(str(v, "siteID"));
        } else if (s.length == 5 && s[2].equals("categories")) {
            kind = "category";
            Set<String> serials = new HashSet<>();
            for (JsonObject b : coll("beacons").values()) {
                for (JsonElement c : categoriesOf(single(b))) if (id.equals(str(c.getAsJsonObject(), "id"))) serials.add(str(b, "serialNumber"));
            }
            visitOf = v -> serials.contains(str(v, "serialNumber"));
        } else if (s.length == 5 && s[2].equals("apps")) {
            kind = "app";
            visitOf = v -> true;
        } else if (s.length == 3 && s[0].equals("teams")) {
            kind = "team";
            Set<String> sites = new HashSet<>();
            for (JsonObject site : coll("sites").values()) if (id.equals(str(site, "teamID"))) sites.add(str(site, "id"));
            visitOf = v -> sites.contains(str(v, "siteID"));
        } else {
            error(ex, 404, "Not found");
            return;
        }
        // The asked period: duration slices of period hours (as the SDK sends them) that end at endDate.
        Instant end = instant(q.get("endDate")) == null ? Instant.now() : instant(q.get("endDate"));
        long hours = Math.max(1, Hosts.parse(q.get("period"), 24)), slices = Math.max(1, Hosts.parse(q.get("duration"), 1));
        Instant start = end.minusSeconds(3600 * hours * slices);
        Map<String, Instant> first = new HashMap<>();
        List<JsonObject> in = new ArrayList<>();
        for (JsonElement e : beaconVisits) {
            JsonObject v = e.getAsJsonObject();
            Instant b = instant(str(v, "beganAt"));
            if (!visitOf.ok(v) || b == null) continue;
            first.merge(String.valueOf(str(v, "deviceUUID")), b, (x, y) -> x.isBefore(y) ? x : y);
            if (!b.isBefore(start) && b.isBefore(end)) in.add(v);
        }
        JsonObject o = figures(in, start, first, "totalNumOf", "totalDurationOfVisits");
        o.addProperty(kind + "ID", id);
        if (q.containsKey("endDate")) o.addProperty("endDate", q.get("endDate"));
        JsonArray periods = new JsonArray();
        for (long i = 0; i < slices; i++) {
            Instant from = start.plusSeconds(3600 * hours * i), to = from.plusSeconds(3600 * hours);
            List<JsonObject> slice = new ArrayList<>();
            for (JsonObject v : in) {
                Instant b = instant(str(v, "beganAt"));
                if (!b.isBefore(from) && b.isBefore(to)) slice.add(v);
            }
            JsonObject p = figures(slice, from, first, "numberOf", "cumulativeDurationOfVisits");
            p.addProperty("date", UTC.format(from.atOffset(ZoneOffset.UTC)));
            periods.add(p);
        }
        o.add("insights", periods);
        one(ex, kind + "Insights", o);
    }

    /** Counts and durations (seconds) of visits begun from a time on: a visitor whose first visit is earlier returns. */
    static JsonObject figures(List<JsonObject> visits, Instant from, Map<String, Instant> first, String num, String sum) {
        Set<String> visitors = new HashSet<>(), returning = new HashSet<>();
        double total = 0, min = Double.MAX_VALUE, max = 0;
        for (JsonObject v : visits) {
            String device = String.valueOf(str(v, "deviceUUID"));
            visitors.add(device);
            if (first.get(device).isBefore(from)) returning.add(device);
            Instant b = instant(str(v, "beganAt")), en = instant(str(v, "endedAt"));
            double d = en == null ? 0 : (en.toEpochMilli() - b.toEpochMilli()) / 1000.0;
            total += d;
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        JsonObject o = new JsonObject();
        o.addProperty(num + "Visits", visits.size());
        o.addProperty(num + "Visitors", visitors.size());
        o.addProperty(num + "NewVisitors", visitors.size() - returning.size());
        o.addProperty(num + "ReturningVisitors", returning.size());
        o.addProperty(sum, total);
        o.addProperty("averageDurationOfVisits", visits.isEmpty() ? 0 : total / visits.size());
        o.addProperty("minDurationOfVisits", visits.isEmpty() ? 0 : min);
        o.addProperty("maxDurationOfVisits", max);
        return o;
    }

    // ---------------------------------------------------------------- state for tests, helpers

    JsonObject state() {
        JsonObject o = new JsonObject();
        o.add("beaconVisits", beaconVisits);
        o.add("events", events);
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, Map<String, JsonObject>> c : store.entrySet()) counts.addProperty(c.getKey(), c.getValue().size());
        o.add("counts", counts);
        return o;
    }

    void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        StubServer.json(ex, status, o);
    }

    static JsonArray single(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(UTC);
    }

    /** A date as the SDK writes it (UTC yyyy-MM-dd'T'HH:mm:ss'Z', other ISO forms, or epoch milliseconds). */
    static Instant instant(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return LocalDateTime.parse(s, UTC).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            try {
                return Instant.parse(s);
            } catch (RuntimeException e2) {
                try {
                    return Instant.ofEpochMilli(Long.parseLong(s));
                } catch (RuntimeException e3) {
                    return null;
                }
            }
        }
    }
}
