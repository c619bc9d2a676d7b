/*
 * Stand-in for the Fensazo REST backend (the "v2/" methods of ApiInterface), which cannot be reached
 * here. A small HTTP server on a loopback port: state lives in memory, seeded from
 * stubs/backend-data.json; every request must carry format, app and sign exactly as
 * SignatureInterceptor makes them. Answers use the envelope FensazoApi unwraps:
 * {"response": X} or {"error": {"code", "message"}}, and HTTP 403 when the user has no access.
 * In-process: ApiSettings.apiUrl = BackendServer.start(); on its own: java ... BackendServer [port].
 */
package ru.fensazo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {

    public static final int ERR_METHOD = 1, ERR_PARAM = 2, ERR_SIGN = 4, ERR_AUTH = 5, ERR_NOT_FOUND = 6,
            ERR_CREDIT = 7, ERR_NOT_PAID = 8, ERR_TOKEN = 498, ERR_NO_USER = 1007;
    static final Gson GSON = new Gson();
    /** Methods whose client type is not unwrapped (FensazoResponse, Object): errors go out flat. */
    static final Set<String> PLAIN = new HashSet<>(Arrays.asList("user.set-interesting-category", "issue.buy",
            "event.article-readed", "bookmark.add", "bookmark.remove"));

    static HttpServer server;
    static String base;
    static JsonObject data;
    static final Map<String, Function<Req, Object>> methods = new HashMap<>();
    static final Set<String> paidSkus = new HashSet<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final Map<String, JsonObject> devices = new HashMap<>();
    static final Map<String, List<String>> sessions = new HashMap<>();
    static final Map<Integer, Integer> opens = new HashMap<>(), reads = new HashMap<>();
    static final List<JsonObject> comments = new ArrayList<>();
    static final Map<String, Map<Integer, Float>> rates = new HashMap<>();
    static List<User> users;

    static class User {
        final JsonObject o;
        final Set<Integer> favIssues = new LinkedHashSet<>(), favArticles = new LinkedHashSet<>(), bought = new HashSet<>();
        final LinkedList<Integer> history = new LinkedList<>(), read = new LinkedList<>();
        final Map<Integer, TreeSet<Integer>> bookmarks = new HashMap<>();
        String subSource; long subEnds;
        User(JsonObject o) { this.o = o; }
        int id() { return o.get("id").getAsInt(); }
        boolean subscribed() {
            int st = o.get("status").getAsInt();
            return st == 1 || st == 4 || st == 6 || subEnds > System.currentTimeMillis() / 1000;
        }
    }

    static class ApiError extends RuntimeException {
        final int code, http;
        ApiError(int code, String message) { this(code, message, 200); }
        ApiError(int code, String message, int http) { super(message); this.code = code; this.http = http; }
    }

    /** Starts the server on a free loopback port (once) and returns its base URL, ending in "/". */
    public static synchronized String start() { return start(0); }

    public static synchronized String start(int port) {
        if (server != null) return base;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", BackendServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Drops all state and reloads the seed file (stubs/backend-data.json or -Dbackend.data). */
    public static synchronized void reset() {
        try {
            File f = new File(System.getProperty("backend.data", "stubs/backend-data.json"));
            data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users = new ArrayList<>();
        for (JsonElement u : data.getAsJsonArray("users")) users.add(new User(u.getAsJsonObject()));
        for (Map<?, ?> m : Arrays.asList(tokens, devices, sessions, opens, reads, rates)) m.clear();
        comments.clear();
        paidSkus.clear();
    }

    /** What Google Play reports for a subscription id: not paid unless a test sets it here. */
    public static synchronized void setGooglePlayPaid(String subscriptionId, boolean paid) {
        if (paid) paidSkus.add(subscriptionId); else paidSkus.remove(subscriptionId);
    }

    /** HMAC-SHA1 (lowercase hex) of "name=value" pairs sorted by name ignoring case, "sign" left out. */
    public static String sign(List<String[]> params, String secret) throws Exception {
        List<String[]> sorted = new ArrayList<>();
        for (String[] p : params) if (!p[0].equals("sign")) sorted.add(p);
        sorted.sort((x, y) -> x[0].compareToIgnoreCase(y[0]));
        StringBuilder s = new StringBuilder();
        for (String[] p : sorted) s.append(p[0]).append('=').append(p[1]);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static void main(String[] args) {
        System.out.println("Fensazo backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // ---- request handling ----

    static class Req {
        final List<String[]> params = new ArrayList<>();
        User user;
        String s(String name) {
            for (String[] p : params) if (p[0].equals(name)) return p[1];
            return null;
        }
        String need(String name) {
            String v = s(name);
            if (v == null || v.isEmpty()) throw new ApiError(ERR_PARAM, "Missing parameter: " + name);
            return v;
        }
        int i(String name, int def) {
            String v = s(name);
            try { return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw new ApiError(ERR_PARAM, "Bad parameter: " + name); }
        }
        int id(String name) { need(name); return i(name, 0); }
        List<String> all(String name) {
            List<String> r = new ArrayList<>();
            for (String[] p : params) if (p[0].equals(name)) r.add(p[1]);
            return r;
        }
        User user() {
            if (user == null) throw new ApiError(ERR_TOKEN, "Invalid token");
            return user;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] body; int http = 200; String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath().substring(1);
        synchronized (BackendServer.class) {
            try {
                if (!path.startsWith("v2/")) {
                    Object[] f = file(path);
                    if (f == null) throw new ApiError(ERR_NOT_FOUND, "Not found", 404);
                    type = (String) f[0];
                    body = (byte[]) f[1];
                } else {
                    body = api(path.substring(3), ex.getRequestURI().getRawQuery(),
                            new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
            } catch (ApiError e) {
                JsonObject err = new JsonObject();
                err.addProperty("code", e.code);
                err.addProperty("message", e.getMessage());
                http = e.http;
                body = (PLAIN.contains(path.substring(Math.min(3, path.length()))) ? err : wrap("error", err)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                http = 500;
                body = wrap("error", obj("code", 500, "message", String.valueOf(e))).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** The form body (a login's credentials) is read after the signature, which covers the query alone. */
    static String api(String method, String rawQuery, String form) {
        Req r = new Req();
        parse(r, rawQuery);
        String secret = data.getAsJsonObject("apps").has(String.valueOf(r.s("app"))) ? data.getAsJsonObject("apps").get(r.s("app")).getAsString() : null;
        try {
            if (secret == null || !"json".equals(r.s("format")) || !sign(r.params, secret).equals(r.s("sign")))
                throw new ApiError(ERR_SIGN, "Incorrect signature");
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        parse(r, form);
        Function<Req, Object> m = methods.get(method);
        if (m == null) throw new ApiError(ERR_METHOD, "Unknown method: " + method, 404);
        String token = r.s("token");
        if (token != null && !token.isEmpty()) {
            r.user = tokens.get(token);
            if (r.user == null) throw new ApiError(ERR_TOKEN, "Invalid token");
        }
        return wrap("response", GSON.toJsonTree(m.apply(r))).toString();
    }

    static void parse(Req r, String raw) {
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            r.params.add(new String[]{dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1))});
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Placeholder page/cover images (plain colour, size by suffix _s/_m) and silent audio for streams. */
    static Object[] file(String path) throws IOException {
        if (path.startsWith("img/")) {
            int w = path.contains("_s.") ? 120 : path.contains("_m.") ? 240 : 600;
            BufferedImage img = new BufferedImage(w, w * 4 / 3, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Object[]{"image/png", out.toByteArray()};
        }
        if (path.startsWith("stream/") || path.startsWith("media/")) {
            int n = 8000; // one second of 8 kHz 8-bit mono silence as WAV
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int[][] header = {{0x46464952, 4}, {36 + n, 4}, {0x45564157, 4}, {0x20746d66, 4}, {16, 4}, {1, 2}, {1, 2},
                    {8000, 4}, {8000, 4}, {1, 2}, {8, 2}, {0x61746164, 4}, {n, 4}};
            for (int[] h : header) for (int b = 0; b < h[1]; b++) out.write(h[0] >> (8 * b));
            for (int i = 0; i < n; i++) out.write(128);
            return new Object[]{"audio/wav", out.toByteArray()};
        }
        if (path.startsWith("share/issue/")) {
            JsonObject is = issue(Integer.parseInt(path.substring(12)));
            return new Object[]{"text/html; charset=utf-8", ("<html><body><h1>" + title(is) + "</h1><p>" + is.get("description").getAsString()
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8)};
        }
        return null;
    }

    // ---- helpers over the state ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    static JsonObject find(String key, int id) {
        for (JsonObject o : list(key)) if (o.get("id").getAsInt() == id) return o;
        throw new ApiError(ERR_NOT_FOUND, "Not found: " + key + " " + id);
    }

    static JsonObject issue(int id) { return find("issues", id); }
    static JsonObject magazine(JsonObject issue) { return find("magazines", issue.get("magazine_id").getAsInt()); }
    static JsonObject articleIssue(JsonObject a) { return issue(a.get("issue_id").getAsInt()); }
    static int n(JsonObject o, String key) { return o.get(key).getAsInt(); }
    static String title(JsonObject issue) { return magazine(issue).get("name").getAsString() + " " + issue.get("number").getAsString(); }

    static boolean canRead(User u, JsonObject issue) {
        return n(issue, "free") == 1 || u != null && (u.bought.contains(n(issue, "id")) || u.subscribed());
    }

    static List<JsonObject> images(String name, String... types) {
        List<JsonObject> r = new ArrayList<>();
        for (String t : types) r.add(obj("url", base + "img/" + name + (t.equals("h") ? "" : "_" + t) + ".png", "type", t,
                "width", String.valueOf(t.equals("s") ? 120 : t.equals("m") ? 240 : 600), "height", String.valueOf(t.equals("s") ? 160 : t.equals("m") ? 320 : 800)));
        return r;
    }

    static JsonObject issueJson(JsonObject is, User u, boolean extended) {
        int id = n(is, "id");
        JsonObject o = obj("id", id, "magazine_id", n(is, "magazine_id"), "number", is.get("number").getAsString(),
                "date", is.get("date").getAsString(), "description", is.get("description").getAsString(),
                "free", n(is, "free"), "amount", n(is, "amount"), "bought", u != null && u.bought.contains(id) ? 1 : 0,
                "in_favorite", u != null && u.favIssues.contains(id) ? 1 : 0,
                "has_articles", articles(id).isEmpty() ? 0 : 1, "cover", images("cover/" + id, "s", "m", "h"),
                "url", base + "share/issue/" + id);
        if (n(magazine(is), "type") == 5) o.addProperty("stream_url", base + "stream/" + id);
        List<List<JsonObject>> previews = new ArrayList<>();
        for (int p = 1; p <= Math.min(3, n(is, "pages")); p++) previews.add(images("page/" + id + "_" + p, "s", "m", "h"));
        o.add("previews", GSON.toJsonTree(previews));
        if (extended) o.add("magazine", magazine(is));
        return o;
    }

    static List<JsonObject> articles(int issueId) {
        return list("articles").stream().filter(a -> n(a, "issue_id") == issueId).collect(Collectors.toList());
    }

    static JsonObject articleJson(JsonObject a, User u, boolean content, boolean extended) {
        int id = n(a, "id");
        JsonObject o = obj("id", id, "title", a.get("title").getAsString(), "free", n(a, "free"),
                "in_favorite", u != null && u.favArticles.contains(id) ? 1 : 0, "issue_id", a.get("issue_id").getAsString(),
                "pages", a.get("pages"), "image", images("article/" + id, "s", "m", "h"), "cover", images("cover/" + n(a, "issue_id"), "s", "m", "h"));
        if (a.has("media")) o.add("media", GSON.toJsonTree(Collections.singletonList(obj("url", base + "media/" + id + ".wav", "mimeType", "audio/wav"))));
        if (content) o.addProperty("content", a.get("content").getAsString().replace("{base}", base));
        if (extended) {
            o.add("issue", issueJson(articleIssue(a), u, false));
            o.add("magazine", magazine(articleIssue(a)));
        }
        return o;
    }

    static <T> List<T> page(List<T> l, Req r, int defCount) {
        int off = Math.max(0, r.i("offset", 0)), cnt = r.i("count", defCount);
        return l.subList(Math.min(off, l.size()), Math.min(l.size(), off + Math.max(0, cnt)));
    }

    static JsonObject issuesResponse(String section, List<JsonObject> all, Req r) {
        List<JsonObject> items = page(all, r, 20);
        Set<JsonObject> mags = new LinkedHashSet<>();
        for (JsonObject is : items) mags.add(magazine(is));
        return obj("sectionName", section, "count", all.size(), "magazines", mags,
                "items", items.stream().map(is -> issueJson(is, r.user, r.i("extended", 0) == 1)).collect(Collectors.toList()));
    }

    static final Comparator<JsonObject> BY_DATE = Comparator.comparing((JsonObject o) -> o.get("date").getAsString()).reversed();

    /** Issue filters shared by the issue list methods: magazine, content type, category, free, favourites, distinct. */
    static List<JsonObject> filterIssues(List<JsonObject> src, Req r) {
        String cat = r.s("category_id");
        Integer mag = r.s("magazine_id") == null ? null : r.i("magazine_id", 0), type = r.s("type_id") == null ? null : r.i("type_id", 0);
        Set<Integer> seen = new HashSet<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject is : src) {
            JsonObject m = magazine(is);
            if (mag != null && mag > 0 && n(is, "magazine_id") != mag) continue;
            if (type != null && type > 0 && n(m, "type") != type) continue;
            if (cat != null && r.i("category_id", 0) > 0 && !m.getAsJsonArray("categories").contains(GSON.toJsonTree(cat))) continue;
            if (r.i("free", 0) == 1 && n(is, "free") != 1) continue;
            if (r.i("favorite", 0) == 1 && !r.user().favIssues.contains(n(is, "id"))) continue;
            if (r.i("has_articles", 0) == 1 && articles(n(is, "id")).isEmpty()) continue;
            if (r.i("distinct", 0) == 1 && !seen.add(n(is, "magazine_id"))) continue;
            out.add(is);
        }
        return out;
    }

    static List<JsonObject> byIds(String key, Collection<Integer> ids) {
        List<JsonObject> r = new ArrayList<>();
        for (int id : ids) r.add(find(key, id));
        return r;
    }

    static Set<Integer> interests(User u) {
        Set<Integer> s = new HashSet<>();
        for (JsonElement e : u.o.getAsJsonArray("categories")) s.add(e.getAsInt());
        return s;
    }

    static boolean inInterests(User u, JsonObject magazine) {
        if (u == null || interests(u).isEmpty()) return true;
        for (JsonElement c : magazine.getAsJsonArray("categories")) if (interests(u).contains(c.getAsInt())) return true;
        return false;
    }

    static List<JsonObject> issuesByMethod(String method, Req r) {
        List<JsonObject> src = new ArrayList<>(list("issues"));
        src.sort(BY_DATE);
        switch (method) {
            case "issue.popular": src.sort(Comparator.comparing((JsonObject o) -> opens.getOrDefault(n(o, "id"), 0)).reversed()); break;
            case "issue.recommended": src.removeIf(o -> !inInterests(r.user, magazine(o))); break;
            case "issue.history": src = byIds("issues", r.user().history); break;
            case "issue.bookmarked": src.removeIf(o -> r.user().bookmarks.getOrDefault(n(o, "id"), new TreeSet<>()).isEmpty()); break;
            case "issue.list": break;
            default: throw new ApiError(ERR_METHOD, "Unknown method: " + method, 404);
        }
        return filterIssues(src, r);
    }

    static JsonObject articlesResponse(List<JsonObject> all, Req r) {
        List<JsonObject> items = page(all, r, 20);
        Set<JsonObject> mags = new LinkedHashSet<>(), issues = new LinkedHashSet<>();
        for (JsonObject a : items) {
            issues.add(issueJson(articleIssue(a), r.user, false));
            mags.add(magazine(articleIssue(a)));
        }
        return obj("count", all.size(), "magazines", mags, "issues", issues,
                "items", items.stream().map(a -> articleJson(a, r.user, false, r.i("extended", 0) == 1)).collect(Collectors.toList()));
    }

    static List<JsonObject> articlesByMethod(String method, Req r) {
        List<JsonObject> src = list("articles");
        Comparator<JsonObject> byDate = Comparator.comparing((JsonObject a) -> articleIssue(a).get("date").getAsString());
        if ("date".equals(r.s("sort"))) src.sort("1".equals(r.s("rev")) ? byDate.reversed() : byDate);
        switch (method) {
            case "article.popular": src.sort(Comparator.comparing((JsonObject a) -> reads.getOrDefault(n(a, "id"), 0)).reversed()); break;
            case "article.recommended": src.removeIf(a -> !inInterests(r.user, magazine(articleIssue(a)))); break;
            case "article.history": src = byIds("articles", r.user().read); break;
            case "article.list": break;
            default: throw new ApiError(ERR_METHOD, "Unknown method: " + method, 404);
        }
        String cat = r.s("category_id");
        src.removeIf(a -> r.i("free", 0) == 1 && n(a, "free") != 1
                || r.i("favorite", 0) == 1 && !r.user().favArticles.contains(n(a, "id"))
                || cat != null && r.i("category_id", 0) > 0 && !magazine(articleIssue(a)).getAsJsonArray("categories").contains(GSON.toJsonTree(cat)));
        return src;
    }

    static User login(String field, String value) {
        for (User u : users) if (u.o.has(field) && u.o.get(field).getAsString().equalsIgnoreCase(value)) return u;
        throw new ApiError(ERR_NO_USER, "User is not registered");
    }

    static JsonObject tokenJson(User u, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u);
        }
        return obj("token", token, "expire", 7 * 24 * 3600, "registration", 0, "user_id", String.valueOf(u.id()),
                "username", u.o.get("username").getAsString(), "status", u.subscribed() ? Math.max(1, n(u.o, "status")) : n(u.o, "status"),
                "credit", n(u.o, "credit"), "app_id", n(u.o, "app_id"));
    }

    static String highlight(String text, String q, Req r) {
        String pre = r.s("pre_tag") == null ? "" : r.s("pre_tag"), post = r.s("post_tag") == null ? "" : r.s("post_tag");
        return text.replaceAll("(?i)(" + java.util.regex.Pattern.quote(q) + ")", java.util.regex.Matcher.quoteReplacement(pre) + "$1" + java.util.regex.Matcher.quoteReplacement(post));
    }

    static String plain(JsonObject a) { return a.get("content").getAsString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim(); }

    static boolean has(String text, String q) { return text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)); }

    static JsonObject searchItem(String type, int id, JsonObject is, String title, String content, int free, Req r) {
        JsonObject m = magazine(is);
        return obj("id", id, "type", type, "issue_id", n(is, "id"), "issue_date", is.get("date").getAsString(),
                "issue_number", is.get("number").getAsString(), "magazine_name", m.get("name").getAsString(),
                "image", images("cover/" + n(is, "id"), "s", "m", "h"), "periodicity", n(m, "periodicity"),
                "title", highlight(title, r.s("q"), r), "content", highlight(content, r.s("q"), r), "categories", m.get("categories"), "free", free);
    }

    static Object statistic(Req r, boolean close) {
        List<String> events = sessions.get(r.need("session"));
        if (events == null) throw new ApiError(ERR_NOT_FOUND, "Unknown session");
        events.addAll(r.all("d[]"));
        if (close) sessions.remove(r.s("session"));
        return new JsonObject();
    }

    static Object favorite(Set<Integer> set, int id, boolean add) {
        if (add) set.add(id); else set.remove(id);
        return 1;
    }

    static Object bookmark(Req r, boolean add) {
        TreeSet<Integer> pages = r.user().bookmarks.computeIfAbsent(n(issue(r.id("id")), "id"), k -> new TreeSet<>());
        for (String p : r.need("page").split(",")) {
            if (p.trim().isEmpty()) continue;
            if (add) pages.add(Integer.parseInt(p.trim())); else pages.remove(Integer.parseInt(p.trim()));
        }
        return pages;
    }

    static Object rate(Req r) {
        Map<Integer, Float> m = rates.computeIfAbsent(r.id("type") + ":" + r.id("post_id"), k -> new HashMap<>());
        if (r.s("stars") != null) m.put(r.user().id(), Float.parseFloat(r.need("stars")));
        return obj("type", r.i("type", 0), "post_id", r.i("post_id", 0),
                "rate", (float) m.values().stream().mapToDouble(Float::doubleValue).average().orElse(0));
    }

    static {
        methods.put("category.list", r -> obj("items", list("categories")));
        methods.put("issue.list", r -> issuesResponse(null, issuesByMethod("issue.list", r), r));
        for (String m : new String[]{"issue.popular", "issue.recommended", "issue.history", "issue.bookmarked"})
            methods.put(m, r -> issuesResponse(null, issuesByMethod(m, r), r));
        methods.put("issue.editorselection", r -> {
            List<JsonObject> sections = new ArrayList<>();
            for (JsonObject s : list("editor_selection")) {
                List<Integer> ids = new ArrayList<>();
                for (JsonElement e : s.getAsJsonArray("issues")) ids.add(e.getAsInt());
                List<JsonObject> items = filterIssues(byIds("issues", ids), r);
                if (!items.isEmpty()) sections.add(issuesResponse(s.get("name").getAsString(), items, r));
            }
            return obj("sections", sections);
        });
        methods.put("issue.get", r -> issueJson(issue(r.id("id")), r.user, r.i("extended", 0) == 1));
        methods.put("issue.download", r -> {
            JsonObject is = issue(r.id("id"));
            if (!canRead(r.user, is)) throw new ApiError(403, "No access", 403);
            List<JsonObject> img = new ArrayList<>(), thumb = new ArrayList<>();
            for (int p = 1; p <= n(is, "pages"); p++) {
                img.addAll(images("page/" + n(is, "id") + "_" + p, "h"));
                thumb.addAll(images("page/" + n(is, "id") + "_" + p, "s"));
            }
            return obj("issue", issueJson(is, r.user, false), "magazine", magazine(is), "structure", obj("img", img, "thumb", thumb));
        });
        methods.put("issue.articles", r -> {
            JsonObject is = issue(r.id("id"));
            if (!canRead(r.user, is)) throw new ApiError(403, "No access", 403);
            List<JsonObject> all = articles(n(is, "id"));
            return obj("count", all.size(), "magazines", Collections.singletonList(magazine(is)), "issues", Collections.singletonList(issueJson(is, r.user, false)),
                    "items", all.stream().map(a -> articleJson(a, r.user, false, false)).collect(Collectors.toList()));
        });
        methods.put("issue.download-article", r -> {
            JsonObject a = find("articles", r.id("id"));
            if (n(a, "free") != 1 && !canRead(r.user, articleIssue(a))) throw new ApiError(403, "No access", 403);
            return articleJson(a, r.user, true, r.i("extended", 0) == 1);
        });
        methods.put("issue.favorite", r -> favorite(r.user().favIssues, n(issue(r.id("issue_id")), "id"), true));
        methods.put("issue.unfavorite", r -> favorite(r.user().favIssues, r.id("issue_id"), false));
        methods.put("article.favorite", r -> favorite(r.user().favArticles, n(find("articles", r.id("article_id")), "id"), true));
        methods.put("article.unfavorite", r -> favorite(r.user().favArticles, r.id("article_id"), false));
        methods.put("issue.buy", r -> {
            JsonObject is = issue(r.id("id"));
            User u = r.user();
            if (canRead(u, is)) return 1;
            if (n(u.o, "credit") < n(is, "amount")) throw new ApiError(ERR_CREDIT, "Not enough credit");
            u.o.addProperty("credit", n(u.o, "credit") - n(is, "amount"));
            u.bought.add(n(is, "id"));
            return 1;
        });
        methods.put("share.issue", r -> {
            JsonObject is = issue(r.id("id"));
            return obj("url", base + "share/issue/" + n(is, "id"), "title", title(is), "description", is.get("description").getAsString());
        });
        methods.put("article.list", r -> articlesResponse(articlesByMethod("article.list", r), r));
        for (String m : new String[]{"article.popular", "article.recommended", "article.history"})
            methods.put(m, r -> articlesResponse(articlesByMethod(m, r), r));
        methods.put("bookmark.add", r -> bookmark(r, true));
        methods.put("bookmark.remove", r -> bookmark(r, false));
        methods.put("bookmark.pages", r -> r.user().bookmarks.getOrDefault(r.id("id"), new TreeSet<>()));
        methods.put("search", r -> {
            String q = r.need("q");
            List<JsonObject> items = new ArrayList<>();
            List<JsonObject> issues = new ArrayList<>(list("issues"));
            issues.sort(BY_DATE);
            Set<Integer> mags = new HashSet<>();
            for (JsonObject is : issues) {
                JsonObject m = magazine(is);
                if ((has(m.get("name").getAsString(), q) || has(m.get("description").getAsString(), q)) && mags.add(n(m, "id")))
                    items.add(searchItem("magazine", n(m, "id"), is, m.get("name").getAsString(), m.get("description").getAsString(), n(is, "free"), r));
            }
            for (JsonObject a : list("articles"))
                if (has(a.get("title").getAsString(), q) || has(plain(a), q))
                    items.add(searchItem("issueArticle", n(a, "id"), articleIssue(a), a.get("title").getAsString(), plain(a), n(a, "free"), r));
            return obj("items", page(items, r, 20));
        });
        methods.put("search.autocomplete", r -> {
            String q = r.need("q");
            List<String> titles = new ArrayList<>();
            for (JsonObject m : list("magazines")) titles.add(m.get("name").getAsString());
            for (JsonObject a : list("articles")) titles.add(a.get("title").getAsString());
            for (JsonObject a : list("articles")) for (String w : plain(a).split("[^\\p{L}\\p{N}]+")) if (w.length() > 3) titles.add(w.toLowerCase(Locale.ROOT));
            return titles.stream().filter(t -> has(t, q)).limit(r.i("count", 10)).collect(Collectors.toCollection(LinkedHashSet::new));
        });
        methods.put("comments.list", r -> {
            List<JsonObject> items = comments.stream().filter(c -> n(c, "type") == r.i("type", 0) && n(c, "post_id") == r.i("post_id", 0)).collect(Collectors.toList());
            return obj("count", items.size(), "items", items);
        });
        methods.put("comments.add", r -> {
            long now = System.currentTimeMillis() / 1000;
            JsonObject c = obj("id", comments.size() + 1, "type", r.id("type"), "post_id", r.id("post_id"), "content", r.need("comment"),
                    "user_id", String.valueOf(r.user().id()), "created_at", now, "updated_at", now, "approved", 1);
            comments.add(c);
            return c;
        });
        methods.put("rates.get", BackendServer::rate);
        methods.put("rates.add", r -> { r.need("stars"); return rate(r); });
        methods.put("mdg/user.login", r -> {
            User u = login("username", r.need("username"));
            if (!u.o.get("password").getAsString().equals(r.s("password"))) throw new ApiError(ERR_AUTH, "Wrong username or password");
            return tokenJson(u, null);
        });
        methods.put("mdg/user.send-password", r -> obj("sent", login("username", r.need("username")) != null));
        methods.put("mdg/user.bind-facebook", r -> tokenJson(login("facebook_token", r.need("access_token")), null));
        methods.put("mdg/user.bind-account-kit", r -> tokenJson(login("account_kit_token", r.need("access_token")), null));
        methods.put("mdg/user.info", r -> {
            User u = r.user();
            JsonObject o = u.o, p = obj("id", u.id(), "first_name", o.get("first_name").getAsString(), "last_name", o.get("last_name").getAsString(),
                    "email", o.get("username").getAsString(), "phone", o.get("phone").getAsString(), "user_name", o.get("username").getAsString(),
                    "avatar_first_letter", o.get("first_name").getAsString().substring(0, 1), "categories", o.get("categories"),
                    "status", tokenJson(u, r.s("token")).get("status"), "credit", n(o, "credit"), "empty_password", "0",
                    "content_distribution_model", n(o, "content_distribution_model"));
            List<JsonObject> social = new ArrayList<>();
            if (o.has("facebook_token")) social.add(obj("source", "facebook", "source_id", o.get("facebook_token").getAsString(), "user_id", u.id()));
            p.add("social_accounts", GSON.toJsonTree(social));
            return p;
        });
        methods.put("mdg/user.subscribe-by-google-play", r -> {
            User u = r.user();
            r.need("receipt_data");
            if (!paidSkus.contains(r.need("subscription_id"))) throw new ApiError(ERR_NOT_PAID, "Subscription is not paid");
            u.subSource = "google";
            u.subEnds = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
            return tokenJson(u, r.s("token"));
        });
        methods.put("mdg/user.unsubscribe-by-source", r -> {
            User u = r.user();
            if (r.need("source").equals(u.subSource)) { u.subSource = null; u.subEnds = 0; }
            return tokenJson(u, r.s("token"));
        });
        methods.put("mdg/user.subscription-info", r -> {
            User u = r.user();
            boolean active = r.need("source").equals(u.subSource) && u.subEnds > System.currentTimeMillis() / 1000;
            List<String> sources = GSON.fromJson(data.get("sources"), List.class);
            return obj("active", active, "ending_at", active ? u.subEnds : 0, "source", Math.max(0, sources.indexOf(r.s("source"))), "status", active ? 1 : 0);
        });
        methods.put("user.get-interesting-category", r -> wrap("response", r.user().o.get("categories")));
        methods.put("user.set-interesting-category", r -> {
            JsonArray ids = new JsonArray();
            for (String s : r.need("id").split(",")) if (!s.trim().isEmpty()) ids.add(n(find("categories", Integer.parseInt(s.trim())), "id"));
            r.user().o.add("categories", ids);
            return 1;
        });
        methods.put("push.register-device", r -> {
            devices.put(r.need("device_id"), obj("device_token", r.need("device_token"), "user", r.user == null ? 0 : r.user.id(), "disable", 0));
            return 1;
        });
        methods.put("push.unregister-device", r -> devices.remove(r.need("device_id")) == null ? 0 : 1);
        methods.put("push.set", r -> {
            devices.computeIfAbsent(r.need("device_id"), k -> obj("user", r.user().id())).addProperty("disable", r.i("disable", 0));
            return 1;
        });
        methods.put("push.get", r -> obj("disable", devices.containsKey(r.need("device_id")) ? n(devices.get(r.s("device_id")), "disable") : 0));
        methods.put("push.topics", r -> {
            Set<String> topics = new LinkedHashSet<>(GSON.fromJson(data.get("push_topics"), List.class));
            if (r.i("debug", 0) == 1) topics.add("debug");
            return topics;
        });
        methods.put("promo.list", r -> {
            Set<String> places = new HashSet<>();
            if (r.s("promo_place") != null) places.add(r.s("promo_place"));
            if (r.s("promo_places") != null) places.addAll(Arrays.asList(r.s("promo_places").split(",")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : list("promos")) {
                List<String> tags = GSON.fromJson(p.get("place_tags"), List.class);
                String place = places.isEmpty() ? tags.get(0) : tags.stream().filter(places::contains).findFirst().orElse(null);
                if (place == null) continue;
                JsonObject o = p.deepCopy();
                o.addProperty("place_tag", place);
                o.add("background", GSON.toJsonTree(images("promo/" + n(p, "banner_id"), "s", "m", "h")));
                String type = p.get("type").getAsString();
                JsonObject is = type.equals("issue") ? issue(n(p, "id")) : type.equals("article") ? articleIssue(find("articles", n(p, "id"))) : null;
                if (is != null) {
                    JsonObject m = magazine(is);
                    o.add("magazine_id", m.get("id"));
                    o.add("magazine_name", m.get("name"));
                    o.add("magazine_category_id", GSON.toJsonTree(m.getAsJsonArray("categories")));
                    o.add("issue_id", is.get("id"));
                    o.add("issue_number", is.get("number"));
                    o.add("issue_date", is.get("date"));
                    o.add("name", type.equals("article") ? find("articles", n(p, "id")).get("title") : m.get("name"));
                }
                items.add(o);
            }
            return obj("items", items);
        });
        methods.put("statistic.issue-open", r -> {
            JsonObject is = issue(r.id("id"));
            String session = UUID.randomUUID().toString();
            sessions.put(session, new ArrayList<>());
            opens.merge(n(is, "id"), 1, Integer::sum);
            if (r.user != null) {
                r.user.history.remove((Integer) n(is, "id"));
                r.user.history.addFirst(n(is, "id"));
            }
            return obj("session", session);
        });
        methods.put("statistic.issue-update", r -> statistic(r, false));
        methods.put("statistic.issue-close", r -> statistic(r, true));
        methods.put("event.article-readed", r -> {
            int id = n(find("articles", r.id("id")), "id");
            reads.merge(id, 1, Integer::sum);
            if (r.user != null) {
                r.user.read.remove((Integer) id);
                r.user.read.addFirst(id);
            }
            return 1;
        });
    }
}
