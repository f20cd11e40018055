/*
 * Stand-in for the congress event server that the app reaches at Utilities.addressMain: the event
 * data (sessions, rooms, speakers, exhibitors and their logos, presentations, booths, categories),
 * the delegate registry, accounts and login cookies, e-points, orders and their confirmation,
 * materials, speaker subscriptions, questions and answers, password-recovery requests. Read from
 * the data files; everything the app sends is kept in memory for the life of the process.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class EventServer {

    static final String COOKIE = "ERASESSION";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Account {
        int id;
        String email, password, code, firstName, lastName, city, institution, hcp, consent;
        Integer countryId;
        boolean member;
        JsonObject properties = new JsonObject();
        Set<String> actions = new LinkedHashSet<>();
        int used;
        Set<Integer> subscriptions = new LinkedHashSet<>();
    }

    static final class Order {
        int id, accountId, presentationId, confirmed;
        String timeOfOrder;
    }

    static final class Post {
        int id, accountId, presentationId, userId, read, sent, trashed;
        String firstName, lastName, subject, content;
    }

    final String slug;
    final JsonObject event;
    final JsonArray sessions = new JsonArray(), talks = new JsonArray();
    final Map<Integer, JsonObject> sessionById = new HashMap<>(), talkById = new HashMap<>(), speakerById = new HashMap<>();
    final JsonArray countries;
    final Map<String, Integer> countryIds = new HashMap<>();
    final Map<String, JsonObject> delegates = new LinkedHashMap<>();
    final Map<String, JsonObject> attendance = new HashMap<>();
    final JsonArray actionCatalogue, materials;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> logins = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final JsonArray recoveries = new JsonArray(), actionLog = new JsonArray();
    int nextAccountId = 8001, nextOrderId = 1, nextPostId = 1;

    EventServer(JsonObject event) throws IOException {
        this.event = event;
        slug = event.get("slug").getAsString();
        LocalDateTime start = StubServer.START;
        for (JsonElement e : event.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            LocalDateTime from, to;
            if (s.has("fromNow")) {
                from = start.plusMinutes(s.remove("fromNow").getAsLong());
                to = from.plusMinutes(s.remove("minutes").getAsLong());
            } else {
                LocalDateTime day = start.toLocalDate().plusDays(s.remove("day").getAsLong()).atStartOfDay();
                from = day.with(LocalTime.parse(s.remove("start").getAsString()));
                to = day.with(LocalTime.parse(s.remove("end").getAsString()));
            }
            s.addProperty("startTime", from.format(TIME));
            s.addProperty("endTime", to.format(TIME));
            sessions.add(s);
            sessionById.put(s.get("id").getAsInt(), s);
        }
        for (JsonElement e : event.getAsJsonArray("presentations")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            LocalDateTime from = LocalDateTime.parse(sessionById.get(t.get("eventSessionId").getAsInt()).get("startTime").getAsString(), TIME)
                    .plusMinutes(t.remove("offset").getAsLong());
            t.addProperty("startTime", from.format(TIME));
            t.addProperty("endTime", from.plusMinutes(t.remove("minutes").getAsLong()).format(TIME));
            talks.add(t);
            talkById.put(t.get("id").getAsInt(), t);
        }
        for (JsonElement e : event.getAsJsonArray("speakers")) speakerById.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());

        // Country ids are the app's own (its countries.json): the registry names countries by code or name.
        Path cpath = Paths.get(System.getProperty("stub.countries", "src/main/assets/countries.json"));
        if (Files.exists(cpath)) {
            countries = JsonParser.parseString(new String(Files.readAllBytes(cpath), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement e : countries) {
                JsonObject c = e.getAsJsonObject();
                int id = c.get("ctrCountryId").getAsInt();
                countryIds.putIfAbsent(c.get("ctrCode2").getAsString().toUpperCase(), id);
                countryIds.putIfAbsent(c.get("ctrName").getAsString().toUpperCase(), id);
            }
        } else {
            countries = new JsonArray();
            System.err.println("Stand-in server: no " + cpath + ", delegates have no country id");
        }
        for (JsonElement e : StubServer.readJson("delegates.json").getAsJsonObject().getAsJsonArray("delegates")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.add("countryId", toJson(country(str(d.get("country")), str(d.get("countryName")))));
            delegates.put(d.get("code").getAsString(), d);
        }
        for (JsonElement e : StubServer.readJson("attendance.json").getAsJsonObject().getAsJsonArray("attendance")) {
            attendance.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        actionCatalogue = StubServer.readJson("epoints.json").getAsJsonObject().getAsJsonArray("actions");
        materials = StubServer.readJson("materials.json").getAsJsonObject().getAsJsonArray("materials");
        for (JsonElement e : StubServer.readJson("accounts.json").getAsJsonObject().getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsInt();
            a.email = o.get("email").getAsString();
            a.password = o.get("password").getAsString();
            a.code = str(o.get("code"));
            JsonObject d = a.code == null ? null : delegates.get(a.code);
            a.firstName = str(o.has("firstName") ? o.get("firstName") : d == null ? null : d.get("firstName"));
            a.lastName = str(o.has("lastName") ? o.get("lastName") : d == null ? null : d.get("lastName"));
            a.city = str(o.has("city") ? o.get("city") : d == null ? null : d.get("city"));
            a.institution = str(o.has("institution") ? o.get("institution") : d == null ? null : d.get("institution"));
            a.countryId = d != null ? intOf(d.get("countryId")) : country(str(o.get("countryCode")), null);
            a.member = o.get("member").getAsBoolean();
            a.hcp = str(o.get("hcp"));
            a.consent = str(o.get("consentToBeContacted"));
            a.properties = o.getAsJsonObject("properties").deepCopy();
            for (JsonElement s : o.getAsJsonArray("actions")) a.actions.add(s.getAsString());
            a.used = o.get("used").getAsInt();
            accounts.put(a.id, a);
            nextAccountId = Math.max(nextAccountId, a.id + 1);
        }
        for (JsonElement e : StubServer.readJson("qa.json").getAsJsonObject().getAsJsonArray("threads")) {
            JsonObject th = e.getAsJsonObject();
            Account a = byEmail(th.get("email").getAsString());
            int pid = th.get("presentationId").getAsInt();
            for (JsonElement pe : th.getAsJsonArray("posts")) {
                JsonObject p = pe.getAsJsonObject();
                boolean user = p.get("from").getAsString().equals("user");
                addPost(a, pid, user, str(p.get("subject")), str(p.get("content")), user ? 1 : 0);
            }
        }
    }

    Integer country(String code, String name) {
        Integer id = code == null ? null : countryIds.get(code.toUpperCase());
        return id != null || name == null ? id : countryIds.get(name.toUpperCase());
    }

    Post addPost(Account a, int presentationId, boolean fromUser, String subject, String content, int sent) {
        Post p = new Post();
        p.id = nextPostId++;
        p.accountId = a.id;
        p.presentationId = presentationId;
        p.subject = subject;
        p.content = content;
        p.sent = sent;
        p.read = fromUser ? 1 : 0;
        if (fromUser) {
            p.userId = a.id;
            p.firstName = a.firstName;
            p.lastName = a.lastName;
        } else {
            JsonObject sp = speakerById.get(intOf(talkById.get(presentationId).get("speakerId")));
            p.userId = sp == null ? 0 : sp.get("id").getAsInt();
            p.firstName = sp == null ? "" : sp.get("firstName").getAsString();
            p.lastName = sp == null ? "" : sp.get("lastName").getAsString();
        }
        posts.add(p);
        return p;
    }

    // ---------------------------------------------------------------- routing

    void handle(HttpExchange ex) throws Exception {
        String[] s = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String m = ex.getRequestMethod();
        String p0 = s[0], p1 = s.length > 1 ? s[1] : null, p2 = s.length > 2 ? s[2] : null;
        Map<String, String> q = StubServer.query(ex);
        if (p0.equals(slug) && s.length == 2) {
            switch (p1 + " " + m) {
                case "sessions GET": StubServer.json(ex, 200, sessions); return;
                case "locations GET": StubServer.json(ex, 200, event.get(q.containsKey("booth") ? "booths" : "rooms")); return;
                case "speakers GET": StubServer.json(ex, 200, event.get("speakers")); return;
                case "exhibitors GET": exhibitors(ex); return;
                case "presentations GET": StubServer.json(ex, 200, talks); return;
                case "sessionCategories GET": StubServer.json(ex, 200, event.get("categories")); return;
                case "countries GET": StubServer.json(ex, 200, countries); return;
                case "checkCode POST": checkCode(ex); return;
                case "connectAccount POST": connectAccount(ex); return;
                case "recoverPasswordRequest POST": recoverPassword(ex); return;
                default:
            }
        } else if (s.length == 1 && m.equals("POST")) {
            switch (p0) {
                case "login": login(ex); return;
                case "logout": logout(ex); return;
                case "register": register(ex); return;
                case "actions": action(ex); return;
                default:
            }
        } else if (p0.equals("parties") && s.length == 3 && p2.equals("image") && m.equals("GET")) {
            logo(ex, p1);
            return;
        } else if (p0.equals("profile") || (s.length == 3 && (p2.equals("subscribe") || p2.equals("download") || p2.equals("ask")))) {
            Account a = account(ex);
            if (a == null) {
                error(ex, 401, "Unauthenticated.");
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token(ex) + "; Path=/");
            switch (String.join("/", s) + " " + m) {
                case "profile GET": StubServer.json(ex, 200, profile(a)); return;
                case "profile/properties GET": StubServer.json(ex, 200, properties(a)); return;
                case "profile/attendedSessions GET": attended(ex, a); return;
                case "profile/fullyFeedbacked GET": fullyFeedbacked(ex, a); return;
                case "profile/ePoints GET": StubServer.json(ex, 200, ePoints(a)); return;
                case "profile/orders GET": StubServer.json(ex, 200, orders(a)); return;
                case "profile/orders POST": placeOrders(ex, a); return;
                case "profile/orders/confirm PUT": confirmOrders(ex, a); return;
                case "profile/materials GET": StubServer.json(ex, 200, materials(a)); return;
                case "profile/subscribedTo GET": StubServer.json(ex, 200, subscribedTo(a)); return;
                case "profile/presentationQAs GET": StubServer.json(ex, 200, presentationQAs(a)); return;
                default:
            }
            if (p0.equals("parties") && (m.equals("POST") || m.equals("DELETE"))) {
                subscribe(ex, a, p1, m.equals("POST"));
                return;
            }
            if (p0.equals("materials") && m.equals("GET")) {
                download(ex, a, p1);
                return;
            }
            if (p0.equals("presentations") && m.equals("POST")) {
                ask(ex, a, p1);
                return;
            }
        }
        error(ex, 404, "Not found.");
    }

    // ---------------------------------------------------------------- event data

    void exhibitors(HttpExchange ex) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : event.getAsJsonArray("exhibitors")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("logoColor");
            out.add(o);
        }
        StubServer.json(ex, 200, out);
    }

    /** An exhibitor's logo: a small PNG in the exhibitor's colour. */
    void logo(HttpExchange ex, String id) throws IOException {
        for (JsonElement e : event.getAsJsonArray("exhibitors")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) {
                BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(o.get("logoColor").getAsString()).getRGB();
                for (int x = 0; x < 120; x++) for (int y = 0; y < 60; y++) img.setRGB(x, y, x < 4 || y < 4 || x > 115 || y > 55 ? 0xFFFFFF : rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                StubServer.send(ex, 200, "image/png", out.toByteArray());
                return;
            }
        }
        error(ex, 404, "No such party.");
    }

    // ---------------------------------------------------------------- accounts

    Account account(HttpExchange ex) {
        String t = token(ex);
        return t == null ? null : accounts.get(logins.get(t));
    }

    /** The session token among the Cookie pairs (attributes and other cookies are ignored). */
    String token(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String pair : h.split("[;,]")) {
                int i = pair.indexOf('=');
                String v = i < 0 ? pair.trim() : pair.substring(i + 1).trim();
                if (logins.containsKey(v)) return v;
            }
        }
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account byCode(String code) {
        for (Account a : accounts.values()) if (code.equals(a.code)) return a;
        return null;
    }

    void login(HttpExchange ex) throws IOException {
        JsonObject b = StubServer.jsonBody(ex);
        String email = str(b.get("email")), password = str(b.get("password"));
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            error(ex, 400, "Credentials are not valid");
            return;
        }
        Account a = byEmail(email);
        if (a == null) {
            error(ex, 400, "The username you entered does not exist.");
            return;
        }
        if (!a.password.equals(password)) {
            error(ex, 400, "The username and password do not match.");
            return;
        }
        startSession(ex, a);
        StubServer.json(ex, 200, identity(a));
    }

    void startSession(HttpExchange ex, Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        logins.put(t, a.id);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + t + "; Path=/; HttpOnly");
    }

    void logout(HttpExchange ex) throws IOException {
        String t = token(ex);
        if (t != null) logins.remove(t);
        JsonObject o = new JsonObject();
        o.addProperty("message", t != null ? "Logged out." : "Not logged in.");
        StubServer.json(ex, 200, o);
    }

    JsonObject identity(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.add("partyId", a.code == null ? JsonNull.INSTANCE : delegates.get(a.code).get("partyId"));
        o.addProperty("email", a.email);
        return o;
    }

    JsonObject profile(Account a) {
        JsonObject o = identity(a);
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("badge", a.code);
        o.addProperty("countryId", a.countryId);
        o.addProperty("city", a.city);
        o.addProperty("institution", a.institution);
        o.addProperty("hcp", a.hcp);
        o.addProperty("consentToBeContacted", a.consent);
        return o;
    }

    JsonObject properties(Account a) {
        JsonObject o = new JsonObject();
        o.add("member", a.member ? toJson(1) : JsonNull.INSTANCE);
        for (String k : new String[] {"shire-nephrology", "shire-ke", "shire-opt-in"}) {
            o.addProperty(k, a.properties.has(k) ? a.properties.get(k).getAsInt() : 0);
        }
        return o;
    }

    /** Badge and country against the registry; a mismatch answers 200 with status 1 (both callers read 200). */
    void checkCode(HttpExchange ex) throws IOException {
        JsonObject b = StubServer.jsonBody(ex);
        JsonObject d = delegates.get(String.valueOf(str(b.get("code"))));
        Integer countryId = intOf(b.get("countryId"));
        if (d == null || countryId == null || !countryId.equals(intOf(d.get("countryId")))) {
            StubServer.json(ex, 200, status("The badge number and country do not match."));
            return;
        }
        JsonObject o = new JsonObject();
        o.add("id", d.get("partyId"));
        for (String k : new String[] {"email", "firstName", "lastName", "city", "institution"}) o.add(k, d.get(k));
        StubServer.json(ex, 200, o);
    }

    /** Links the badge to the account with that e-mail, so that login answers its party id. */
    void connectAccount(HttpExchange ex) throws IOException {
        JsonObject b = StubServer.jsonBody(ex);
        String code = str(b.get("code"));
        Account a = byEmail(String.valueOf(str(b.get("email"))));
        JsonObject d = code == null ? null : delegates.get(code);
        Account holder = code == null ? null : byCode(code);
        if (a == null) {
            StubServer.json(ex, 400, status("There is no account with this e-mail."));
        } else if (d == null) {
            StubServer.json(ex, 400, status("The badge number is not registered."));
        } else if (holder != null && holder != a) {
            StubServer.json(ex, 400, status("The badge is already connected to another account."));
        } else {
            a.code = code;
            if (a.countryId == null) a.countryId = intOf(d.get("countryId"));
            StubServer.json(ex, 200, identity(a));
        }
    }

    void register(HttpExchange ex) throws IOException {
        JsonObject b = StubServer.jsonBody(ex);
        for (String k : new String[] {"email", "password", "firstName", "lastName", "countryId", "code"}) {
            if (str(b.get(k)) == null || str(b.get(k)).isEmpty()) {
                StubServer.json(ex, 400, fieldError(k, "The " + k + " field is required."));
                return;
            }
        }
        String code = str(b.get("code"));
        JsonObject d = delegates.get(code);
        if (byEmail(str(b.get("email"))) != null) {
            StubServer.json(ex, 400, fieldError("email", "The email has already been taken."));
        } else if (d == null || !intOf(b.get("countryId")).equals(intOf(d.get("countryId")))) {
            StubServer.json(ex, 400, fieldError("code", "The badge number and country do not match."));
        } else if (byCode(code) != null) {
            StubServer.json(ex, 400, fieldError("code", "The badge is already connected to another account."));
        } else {
            Account a = new Account();
            a.id = nextAccountId++;
            a.email = str(b.get("email"));
            a.password = str(b.get("password"));
            a.code = code;
            a.firstName = str(b.get("firstName"));
            a.lastName = str(b.get("lastName"));
            a.countryId = intOf(b.get("countryId"));
            a.city = str(b.get("city"));
            a.institution = str(b.get("institution"));
            a.hcp = str(b.get("hcp"));
            a.consent = str(b.get("consentToBeContacted"));
            a.actions.add("app-registration");
            accounts.put(a.id, a);
            String auto = str(b.get("autoLogin"));
            if ("true".equals(auto) || "1".equals(auto)) startSession(ex, a);
            StubServer.json(ex, 201, identity(a));
        }
    }

    /** Records the request and mails the account a reset link; 400 when no account has the e-mail. */
    void recoverPassword(HttpExchange ex) throws IOException {
        String email = str(StubServer.jsonBody(ex).get("email"));
        Account a = email == null ? null : byEmail(email);
        if (a == null) {
            StubServer.json(ex, 400, fieldError("email", "An account with this e-mail does not exist."));
            return;
        }
        String t = UUID.randomUUID().toString();
        JsonObject r = new JsonObject();
        r.addProperty("email", a.email);
        r.addProperty("token", t);
        r.addProperty("time", LocalDateTime.now().format(TIME));
        recoveries.add(r);
        StubServer.mail("noreply@congress.example", a.email, "Reset your password",
                "To choose a new password, open " + StubServer.base(ex) + "resetPassword?token=" + t);
        StubServer.send(ex, 204, null, null);
    }

    /** Marks an e-point action done for the logged-in account (if any) and logs it. */
    void action(HttpExchange ex) throws IOException {
        JsonObject b = StubServer.jsonBody(ex);
        JsonObject act = catalogueEntry(str(b.get("actionSlug")));
        if (act == null) {
            error(ex, 400, "Unknown action.");
            return;
        }
        Account a = account(ex);
        if (a != null) a.actions.add(act.get("slug").getAsString());
        JsonObject log = b.deepCopy();
        log.add("accountId", a == null ? JsonNull.INSTANCE : toJson(a.id));
        actionLog.add(log);
        StubServer.json(ex, 200, act);
    }

    JsonObject catalogueEntry(String slug) {
        for (JsonElement e : actionCatalogue) if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) return e.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- attendance, e-points

    JsonObject attendanceOf(Account a) {
        return a.code == null ? null : attendance.get(a.code);
    }

    void attended(HttpExchange ex, Account a) throws IOException {
        JsonArray out = new JsonArray();
        JsonObject at = attendanceOf(a);
        if (at != null) {
            for (JsonElement e : at.getAsJsonArray("sessions")) {
                JsonObject o = new JsonObject();
                o.add("sessionId", e);
                out.add(o);
            }
        }
        StubServer.json(ex, 200, out);
    }

    void fullyFeedbacked(HttpExchange ex, Account a) throws IOException {
        JsonObject at = attendanceOf(a);
        StubServer.json(ex, 200, at == null ? new JsonArray() : at.getAsJsonArray("fullyFeedbacked"));
    }

    int earned(Account a) {
        int sum = 0;
        for (JsonElement e : actionCatalogue) {
            JsonObject o = e.getAsJsonObject();
            if (a.actions.contains(o.get("slug").getAsString())) sum += o.get("points").getAsInt();
        }
        return sum;
    }

    /** available: -1 for members (unlimited), else the points of the done actions less those used. */
    int available(Account a) {
        return a.member ? -1 : earned(a) - a.used;
    }

    JsonObject ePoints(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("available", available(a));
        o.addProperty("used", a.used);
        JsonArray list = new JsonArray();
        for (JsonElement e : actionCatalogue) {
            JsonObject it = e.getAsJsonObject().deepCopy();
            it.addProperty("done", a.actions.contains(it.get("slug").getAsString()) ? "1" : "0");
            list.add(it);
        }
        o.add("list", list);
        return o;
    }

    // ---------------------------------------------------------------- orders, materials

    JsonArray orders(Account a) {
        JsonArray out = new JsonArray();
        for (Order o : orders) if (o.accountId == a.id) out.add(order(o));
        return out;
    }

    JsonObject order(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("presentationId", o.presentationId);
        j.addProperty("timeOfOrder", o.timeOfOrder);
        j.addProperty("confirmed", o.confirmed);
        return j;
    }

    /** Unconfirmed orders for talks available as e-material; a talk already ordered keeps its order. */
    void placeOrders(HttpExchange ex, Account a) throws IOException {
        JsonElement ids = StubServer.jsonBody(ex).get("presentationIds");
        List<Integer> pids = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) pids.add(intOf(e));
        if (pids.isEmpty()) {
            error(ex, 400, "The presentationIds field is required.");
            return;
        }
        for (Integer pid : pids) {
            JsonObject t = pid == null ? null : talkById.get(pid);
            if (t == null || !Integer.valueOf(1).equals(intOf(t.get("available")))) {
                error(ex, 400, "Presentation " + pid + " is not available as e-material.");
                return;
            }
        }
        JsonArray out = new JsonArray();
        for (Integer pid : pids) {
            Order found = null;
            for (Order o : orders) if (o.accountId == a.id && o.presentationId == pid) found = o;
            if (found == null) {
                found = new Order();
                found.id = nextOrderId++;
                found.accountId = a.id;
                found.presentationId = pid;
                found.timeOfOrder = LocalDateTime.now().format(TIME);
                orders.add(found);
            }
            out.add(found.id);
        }
        JsonObject o = new JsonObject();
        o.add("orderIds", out);
        StubServer.json(ex, 201, o);
    }

    /** Per order: members confirm free, others spend one e-point each while they have one. */
    void confirmOrders(HttpExchange ex, Account a) throws IOException {
        JsonElement ids = StubServer.jsonBody(ex).get("orderIds");
        JsonArray out = new JsonArray();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                Integer id = intOf(e);
                Order found = null;
                for (Order o : orders) if (id != null && o.id == id && o.accountId == a.id) found = o;
                JsonObject r = new JsonObject();
                if (found == null) {
                    r.addProperty("error", "Order " + str(e) + " does not exist.");
                } else {
                    if (found.confirmed != 1 && (a.member || available(a) > 0)) {
                        if (!a.member) a.used++;
                        found.confirmed = 1;
                    }
                    r.addProperty("id", found.id);
                    r.addProperty("presentationId", found.presentationId);
                    r.addProperty("confirmed", found.confirmed);
                }
                out.add(r);
            }
        }
        StubServer.json(ex, 200, out);
    }

    JsonArray materials(Account a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : materials) {
            JsonObject m = e.getAsJsonObject();
            for (Order o : orders) {
                if (o.accountId == a.id && o.confirmed == 1 && o.presentationId == m.get("presentationId").getAsInt()) {
                    JsonObject j = m.deepCopy();
                    j.remove("file");
                    out.add(j);
                    break;
                }
            }
        }
        return out;
    }

    void download(HttpExchange ex, Account a, String id) throws IOException {
        for (JsonElement e : materials(a)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                for (JsonElement f : materials) {
                    if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                        byte[] pdf = Files.readAllBytes(StubServer.data.resolve("materials").resolve(f.getAsJsonObject().get("file").getAsString()));
                        StubServer.send(ex, 200, "application/pdf", pdf);
                        return;
                    }
                }
            }
        }
        StubServer.json(ex, 400, StubServer.array("This material is not among your confirmed orders."));
    }

    // ---------------------------------------------------------------- speakers, questions

    JsonArray subscribedTo(Account a) {
        JsonArray out = new JsonArray();
        for (int id : a.subscriptions) {
            JsonObject sp = speakerById.get(id), o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", sp.get("firstName").getAsString() + " " + sp.get("lastName").getAsString());
            out.add(o);
        }
        return out;
    }

    void subscribe(HttpExchange ex, Account a, String id, boolean on) throws IOException {
        Integer sid = intOf(toJson(id));
        if (sid == null || !speakerById.containsKey(sid)) {
            error(ex, 404, "No such speaker.");
            return;
        }
        if (on) a.subscriptions.add(sid);
        else a.subscriptions.remove(sid);
        StubServer.send(ex, 204, null, null);
    }

    /** A question; the body is the app's single-quoted pseudo-JSON, read leniently. */
    void ask(HttpExchange ex, Account a, String id) throws IOException {
        Integer pid = intOf(toJson(id));
        JsonObject t = pid == null ? null : talkById.get(pid);
        if (t == null) {
            error(ex, 404, "No such presentation.");
            return;
        }
        Integer qa = intOf(t.get("optQA"));
        if (qa == null || qa <= 0) {
            error(ex, 400, "Questions are not open for this presentation.");
            return;
        }
        JsonObject b = StubServer.jsonBody(ex);
        String content = str(b.get("content"));
        if (content == null || content.trim().isEmpty()) {
            error(ex, 400, "The content field is required.");
            return;
        }
        Integer sent = intOf(b.get("sent"));
        Post p = addPost(a, pid, true, str(b.get("subject")), content, sent == null ? 1 : sent);
        StubServer.json(ex, 201, post(p));
    }

    JsonObject post(Post p) {
        JsonObject o = new JsonObject(), u = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("userId", p.userId);
        u.addProperty("firstName", p.firstName);
        u.addProperty("lastName", p.lastName);
        o.add("user", u);
        o.addProperty("presentationId", p.presentationId);
        o.addProperty("subject", p.subject);
        o.addProperty("content", p.content);
        o.addProperty("read", p.read);
        o.addProperty("sent", p.sent);
        o.addProperty("trashed", p.trashed);
        return o;
    }

    /** One element per presentation the user has posts on, with the thread (the user's posts and the answers). */
    JsonArray presentationQAs(Account a) {
        Map<Integer, JsonObject> byTalk = new LinkedHashMap<>();
        for (Post p : posts) {
            if (p.accountId != a.id) continue;
            JsonObject o = byTalk.get(p.presentationId);
            if (o == null) {
                JsonObject t = talkById.get(p.presentationId);
                o = new JsonObject();
                o.addProperty("id", p.presentationId);
                o.add("startTime", t.get("startTime"));
                o.add("endTime", t.get("endTime"));
                o.add("title", t.get("title"));
                Integer qa = intOf(t.get("optQA")), av = intOf(t.get("available"));
                o.addProperty("optQA", qa == null ? 0 : qa);
                o.addProperty("available", av == null ? 0 : av);
                JsonObject sp = speakerById.get(intOf(t.get("speakerId")));
                o.addProperty("speakerName", sp == null ? "" : sp.get("firstName").getAsString() + " " + sp.get("lastName").getAsString());
                if (sp != null) {
                    JsonObject sid = new JsonObject();
                    sid.add("id", sp.get("id"));
                    o.add("speaker", sid);
                }
                o.add("presentationQAs", new JsonArray());
                byTalk.put(p.presentationId, o);
            }
            o.getAsJsonArray("presentationQAs").add(post(p));
        }
        JsonArray out = new JsonArray();
        byTalk.values().forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------- state for tests

    JsonObject state() {
        JsonObject o = new JsonObject();
        JsonArray acc = new JsonArray();
        for (Account a : accounts.values()) {
            JsonObject j = profile(a);
            j.addProperty("member", a.member);
            j.addProperty("available", available(a));
            j.addProperty("used", a.used);
            JsonArray act = new JsonArray(), sub = new JsonArray();
            a.actions.forEach(act::add);
            a.subscriptions.forEach(sub::add);
            j.add("actions", act);
            j.add("subscriptions", sub);
            j.addProperty("loggedIn", logins.containsValue(a.id));
            acc.add(j);
        }
        o.add("accounts", acc);
        JsonArray del = new JsonArray();
        for (JsonObject d : delegates.values()) del.add(d);
        o.add("delegates", del);
        JsonArray ord = new JsonArray();
        for (Order r : orders) {
            JsonObject j = order(r);
            j.addProperty("accountId", r.accountId);
            ord.add(j);
        }
        o.add("orders", ord);
        JsonArray qs = new JsonArray();
        for (Post p : posts) {
            JsonObject j = post(p);
            j.addProperty("accountId", p.accountId);
            qs.add(j);
        }
        o.add("questions", qs);
        o.add("passwordRecoveries", recoveries);
        o.add("actions", actionLog);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.add("errors", StubServer.array(message));
        StubServer.json(ex, status, o);
    }

    static JsonObject status(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.add("message", StubServer.array(message));
        return o;
    }

    static JsonObject fieldError(String field, String message) {
        JsonObject o = new JsonObject(), errors = new JsonObject();
        o.addProperty("status", 1);
        errors.add(field, StubServer.array(message));
        o.add("errors", errors);
        return o;
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent as a JSON number or as a string ("12"); null when absent or not a number. */
    static Integer intOf(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? null : Integer.valueOf(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        return v instanceof Number ? new com.google.gson.JsonPrimitive((Number) v) : new com.google.gson.JsonPrimitive(v.toString());
    }
}
