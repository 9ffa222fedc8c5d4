// Stand-in for the works council backend (not available here): a small HTTP server on 127.0.0.1
// that answers every call the app makes (council list, count and push tokens, navigation, tab and
// slide menu, settings, categories, singles, forms, polls, notifications), computed from each
// request and the data files in stubs/backend/data.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

@SuppressWarnings("unchecked")
public final class BackendServer {
    private static final String API = "/wp-json/meinbr/v2/";

    /** One council: its list entry and its content, with every placeholder filled in. */
    private static final class Council {
        Map<String, Object> entry, settings, content;
        String id, slug, site, key;
    }

    private final HttpServer http;
    private final String base;
    private final List<Council> councils = new ArrayList<>();

    // What the stand-in was sent, kept for tests.
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Set<String>> tokens = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private final Map<String, List<Map<String, List<String>>>> submissions = new LinkedHashMap<>();
    private final Map<String, Set<String>> submitted = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> votes = new LinkedHashMap<>();

    private BackendServer(int port, Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        long now = System.currentTimeMillis() / 1000;
        String companies = read(dataDir.resolve("companies.json"), now);
        String content = read(dataDir.resolve("content.json"), now);
        for (Object o : (List<Object>) ((Map<String, Object>) Json.parse(companies)).get("councils")) {
            Council c = new Council();
            c.entry = (Map<String, Object>) o;
            c.settings = (Map<String, Object>) c.entry.remove("settings");
            c.key = (String) c.entry.remove("access_key");
            c.id = str(c.entry.get("id"));
            c.site = str(c.entry.get("url")).replaceAll("/$", "");
            c.slug = c.site.substring(c.site.lastIndexOf('/') + 1);
            c.content = (Map<String, Object>) Json.parse(content.replace("{site}", c.site)
                    .replace("{name}", str(c.entry.get("name"))));
            councils.add(c);
            counts.put(c.id, 0);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Reads a data file, puts in the base URL and turns "{t-N}" / "{t+N}" into epoch seconds. */
    private String read(Path file, long now) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
        Matcher m = Pattern.compile("\"\\{t([+-]\\d+)\\}\"").matcher(text);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, String.valueOf(now + Long.parseLong(m.group(1))));
        return m.appendTail(b).toString();
    }

    /**
     * Starts the stand-in on 127.0.0.1 (port 0 = any free port). The data comes from the folder in
     * the system property standin.backend.data, else from stubs/backend/data below the working
     * directory.
     */
    public static BackendServer start(int port) throws IOException {
        String dir = System.getProperty("standin.backend.data", "stubs/backend/data");
        BackendServer s = new BackendServer(port, Paths.get(dir));
        s.http.start();
        return s;
    }

    /** The base URL (the app's native key), ending with "/". */
    public String baseUrl() { return base; }

    // ---- getters for tests ----

    /** A council's url as the app keeps it (no trailing "/"), or null for an unknown id. */
    public String councilUrl(String councilId) { Council c = byId(councilId); return c == null ? null : c.site; }

    /** The access key a council asks for, or null when it asks for none. */
    public String accessKey(String councilId) { Council c = byId(councilId); return c == null ? null : c.key; }

    /** Every request as "METHOD /path?query", in the order they came. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Push tokens sent to v1/work-councils/tokens, by council id. */
    public synchronized Map<String, List<String>> pushTokens() {
        Map<String, List<String>> m = new LinkedHashMap<>();
        tokens.forEach((k, v) -> m.put(k, new ArrayList<>(v)));
        return m;
    }

    /** Accepted submits of a form or poll: field name -> values (a file as "name (N Bytes)"). */
    public synchronized List<Map<String, List<String>>> submissions(String councilId, String objectId) {
        return new ArrayList<>(submissions.getOrDefault(councilId + "/" + objectId, Collections.emptyList()));
    }

    /** Whether the user id has submitted the poll, or the access key ("" for none) the form. */
    public synchronized boolean isSubmitted(String councilId, String objectId, String userId) {
        return submitted.getOrDefault(councilId + "/" + objectId, Collections.emptySet()).contains(userId);
    }

    /** Votes per option text of a poll. */
    public synchronized Map<String, Integer> pollVotes(String councilId, String pollId) {
        return new LinkedHashMap<>(votes.getOrDefault(councilId + "/" + pollId, Collections.emptyMap()));
    }

    /** Forgets the submits of a form or poll (a test that submits one calls it when done). */
    public synchronized void forget(String councilId, String objectId) {
        submissions.remove(councilId + "/" + objectId);
        submitted.remove(councilId + "/" + objectId);
        votes.remove(councilId + "/" + objectId);
    }

    // ---- request handling ----

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The WordPress error shape the app reads: {"code","message","data":{"status"}}. */
    private static Reply error(int status, String code, Object message) {
        return json(status, map("code", code, "message", message, "data", map("status", status)));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            synchronized (this) { requests.add(ex.getRequestMethod() + " " + path + (q == null ? "" : "?" + q)); }
            Map<String, List<String>> params = parseQuery(q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(body, ct, params);
                else if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
                    parseQuery(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            }
            r = route(ex.getRequestMethod(), path, params);
        } catch (RuntimeException e) {
            r = error(500, "standin_error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    private Reply route(String method, String path, Map<String, List<String>> p) {
        boolean get = method.equals("GET") || method.equals("POST");
        if (path.equals("/v1/work-councils") && get) return councilList(p);
        if (path.equals("/v1/work-councils/count") && method.equals("POST")) return count(p);
        if (path.equals("/v1/work-councils/tokens") && method.equals("POST")) return token(p);
        if (path.startsWith("/bild/") && path.endsWith(".png")) return png(path.substring(6, path.length() - 4), p);
        if (!path.startsWith("/br/")) return error(404, "rest_no_route", "Kein passender Pfad gefunden.");
        String rest = path.substring(4);
        int slash = rest.indexOf('/');
        Council c = bySlug(slash < 0 ? rest : rest.substring(0, slash));
        if (c == null || slash < 0) return error(404, "rest_no_route", "Kein passender Pfad gefunden.");
        rest = rest.substring(slash);
        if (rest.startsWith("/web/")) return webPage(c, rest.substring(5));
        if (!rest.startsWith(API)) return error(404, "rest_no_route", "Kein passender Pfad gefunden.");
        if (c.key != null && !c.key.equals(one(p, "key"))) {
            boolean none = one(p, "key").isEmpty();
            return error(401, none ? "meinbr_key_required" : "meinbr_key_invalid", map(
                    "title", none ? "Zugangsschlüssel erforderlich" : "Zugangsschlüssel ungültig",
                    "txt", none ? "Bitte geben Sie den Zugangsschlüssel Ihres Betriebsrats ein."
                            : "Der Zugangsschlüssel ist falsch. Bitte versuchen Sie es erneut."));
        }
        String[] seg = rest.substring(API.length()).split("/");
        String what = seg[0], id = seg.length > 1 ? seg[1] : "";
        if (what.equals("submit") && method.equals("POST")) return submit(c, id, p);
        if (!get) return error(405, "rest_no_route", "Methode nicht erlaubt.");
        switch (what) {
            case "navigation":
                return json(200, map("footer-menu", map("_links", map("self", c.site + API + "menu/footer-menu")),
                        "main-menu", map("_links", map("self", c.site + API + "menu/main-menu"))));
            case "menu":
                List<Object> menu = (List<Object>) c.content.get(id);
                if (menu == null) break;
                long since = newSince(p);
                List<Object> out = new ArrayList<>();
                for (Object o : menu) out.add(navItem(c, (Map<String, Object>) o, since));
                return json(200, out);
            case "settings":
                return json(200, c.settings);
            case "category":
                if (!((Map<String, Object>) c.content.get("categories")).containsKey(id)) break;
                return feed(c, id, p);
            case "notifications":
                return feed(c, null, p);
            case "single":
                Map<String, Object> post = post(c, id);
                if (post == null) break;
                return json(200, emitPost(c, post, one(p, post.get("poll") instanceof Map ? "user_id" : "key")));
            default:
                return error(404, "rest_no_route", "Kein passender Pfad gefunden.");
        }
        return error(404, "meinbr_not_found", "Inhalt nicht gefunden.");
    }

    // ---- v1: council list, count, tokens ----

    private Reply councilList(Map<String, List<String>> p) {
        boolean all = "1".equals(one(p, "show_all"));
        List<Object> data = new ArrayList<>();
        for (Council c : councils)
            if (all || toLong(c.entry.get("is_active")) == 1) data.add(c.entry);
        return json(200, map("data", data));
    }

    private synchronized Reply count(Map<String, List<String>> p) {
        String now = one(p, "new_work_council_id"), old = one(p, "old_work_council_id");
        if (byId(now) == null) return json(422, map("error", "unknown_work_council"));
        if (!now.equals(old)) {
            counts.merge(now, 1, Integer::sum);
            if (counts.getOrDefault(old, 0) > 0) counts.merge(old, -1, Integer::sum);
        }
        return json(200, map("error", "success", "count", counts.get(now)));
    }

    private synchronized Reply token(Map<String, List<String>> p) {
        String token = one(p, "token"), id = one(p, "work_council_id");
        if (token.isEmpty()) return json(422, map("error", "missing_token"));
        if (byId(id) == null) return json(422, map("error", "unknown_work_council"));
        tokens.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(token);
        return json(200, map("error", "success"));
    }

    // ---- menus and feeds ----

    private Map<String, Object> navItem(Council c, Map<String, Object> src, long since) {
        Map<String, Object> n = new LinkedHashMap<>(src);
        String type = str(src.get("object_type")), id = str(src.get("object_id"));
        List<Map<String, Object>> targets = new ArrayList<>();
        if (type.equals("home") || type.equals("category")) {
            if (((Map<String, Object>) c.content.get("categories")).containsKey(id)) {
                n.put("_links", map("self", c.site + API + "category/" + id));
                for (Map<String, Object> post : posts(c)) if (id.equals(post.get("category"))) targets.add(post);
            }
        } else if (!type.equals("link") && post(c, id) != null) {
            n.put("_links", map("self", c.site + API + "single/" + id));
            targets.add(post(c, id));
        }
        List<Object> newIds = new ArrayList<>();
        for (Map<String, Object> post : targets)
            if (since > 0 && toLong(post.get("date")) > since) newIds.add(str(post.get("object_id")));
        n.put("count", map("total", targets.size(), "new", newIds.size(), "new_ids", newIds));
        if (src.get("items") instanceof List) {
            List<Object> kids = new ArrayList<>();
            for (Object o : (List<Object>) src.get("items")) kids.add(navItem(c, (Map<String, Object>) o, since));
            n.put("items", kids);
        }
        return n;
    }

    /** A category page (or the notifications when category is null), newest first, paged by limit/offset. */
    private Reply feed(Council c, String category, Map<String, List<String>> p) {
        List<Map<String, Object>> items = new ArrayList<>(), sticky = new ArrayList<>();
        for (Map<String, Object> post : posts(c)) {
            boolean in = category == null ? "notification".equals(post.get("post_type")) : category.equals(post.get("category"));
            if (in) (Boolean.TRUE.equals(post.get("sticky")) ? sticky : items).add(post);
        }
        items.sort((a, b) -> Long.compare(toLong(b.get("date")), toLong(a.get("date"))));
        int offset = (int) Math.max(0, toLong(one(p, "offset")));
        int limit = one(p, "limit").isEmpty() ? 10 : (int) Math.max(0, toLong(one(p, "limit")));
        List<Object> page = new ArrayList<>(), stickyOut = new ArrayList<>();
        for (int i = offset; i < items.size() && i < offset + limit; i++) page.add(emitPost(c, items.get(i), ""));
        for (Map<String, Object> post : sticky) stickyOut.add(emitPost(c, post, ""));
        String name = category == null ? "Mitteilungen" : str(((Map<String, Object>) c.content.get("categories")).get(category));
        return json(200, map("name", name, "count", map("total", items.size(), "result", page.size()),
                "tracking", tracking(c, name), "items", page, "sticky_items", stickyOut));
    }

    /** A post as the app reads it: internal keys dropped, links, tracking and form state added. */
    private synchronized Map<String, Object> emitPost(Council c, Map<String, Object> src, String userId) {
        Map<String, Object> post = new LinkedHashMap<>(src);
        post.remove("category");
        post.remove("sticky");
        String id = str(src.get("object_id"));
        post.put("_links", map("self", c.site + API + "single/" + id));
        post.put("tracking", tracking(c, str(src.get("title"))));
        for (String kind : new String[]{"form", "poll"}) {
            if (src.get(kind) instanceof Map) {
                Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) src.get(kind));
                f.put("submit-endpoint", c.site + API + "submit/" + id);
                post.put(kind, f);
                post.put("submitted", submitted.getOrDefault(c.id + "/" + id, Collections.emptySet()).contains(userId) ? 1 : 0);
            }
        }
        return post;
    }

    private Map<String, Object> tracking(Council c, String view) {
        return map("url", base + "tracking", "view", view, "subsite", c.slug);
    }

    /** A plain page for link menu entries and permalinks, no key needed (browsers send none). */
    private Reply webPage(Council c, String id) {
        Map<String, Object> post = post(c, id);
        if (post == null) return new Reply(404, "text/html; charset=UTF-8", "<html><body><p>Seite nicht gefunden.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(post.get("title")) + "</title></head><body>"
                + str(post.get("content")) + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- form and poll submits ----

    private synchronized Reply submit(Council c, String id, Map<String, List<String>> p) {
        Map<String, Object> post = post(c, id);
        boolean poll = post != null && post.get("poll") instanceof Map;
        if (post == null || !(poll || post.get("form") instanceof Map)) return error(404, "meinbr_not_found", "Formular nicht gefunden.");
        if (!id.equals(one(p, poll ? "poll_id" : "form_id")))
            return error(422, "meinbr_form_invalid", poll ? "poll_id fehlt oder passt nicht." : "form_id fehlt oder passt nicht.");
        // The app sends user_id with a poll only: a form counts as submitted for the access key
        // that its submit and its loads both carry ("" for a council without one).
        String userId = one(p, poll ? "user_id" : "key");
        String key = c.id + "/" + id;
        if (poll) {
            if (userId.isEmpty()) return json(200, map("status", "error", "message", "user_id fehlt."));
            if (isSubmitted(c.id, id, userId)) return json(200, map("status", "error", "message", "Sie haben bereits abgestimmt."));
            Set<String> known = new LinkedHashSet<>();
            boolean free = false;
            long max = 0;
            for (Object o : (List<Object>) post.get("content")) {
                Map<String, Object> q = (Map<String, Object>) o;
                max = Math.max(max, toLong(q.get("max-options")));
                for (Object op : (List<Object>) q.getOrDefault("options", Collections.emptyList())) {
                    known.add(str(((Map<String, Object>) op).get("text")));
                    free |= Boolean.TRUE.equals(((Map<String, Object>) op).get("freeform"));
                }
            }
            List<String> chosen = new ArrayList<>();
            int multi = 0;
            for (Map.Entry<String, List<String>> e : p.entrySet()) {
                if (!e.getKey().startsWith("option[")) continue;
                if (!e.getKey().equals("option[]")) multi += e.getValue().size();
                chosen.addAll(e.getValue());
            }
            if (chosen.isEmpty()) return json(200, map("status", "error", "message", "Bitte wählen Sie eine Antwort."));
            if (max > 0 && multi > max) return json(200, map("status", "error", "message", "Höchstens " + max + " Antworten."));
            for (String s : chosen)
                if (!known.contains(s) && !free) return json(200, map("status", "error", "message", "Unbekannte Antwort: " + s));
            Map<String, Integer> tally = votes.computeIfAbsent(key, k -> new LinkedHashMap<>());
            for (String s : chosen) tally.merge(s, 1, Integer::sum);
        } else {
            long maxSize = toLong(((Map<String, Object>) post.get("form")).get("max-filesize-bytes"));
            for (Object o : (List<Object>) post.get("content")) {
                Map<String, Object> f = (Map<String, Object>) o;
                String type = str(f.get("type")), fid = str(f.get("id")), name = str(f.get("name"));
                String value = type.equals("input-checkbox") ? one(p, fid + "[0]") : one(p, fid);
                if (type.equals("input-file") && p.containsKey(fid + "#size") && maxSize > 0 && toLong(one(p, fid + "#size")) > maxSize)
                    return error(422, "meinbr_form_invalid", "Die Datei im Feld „" + name + "“ ist zu groß.");
                boolean field = !type.matches("paragraph|img|submit|gdpr-consent|single|multiple");
                if (field && Boolean.TRUE.equals(f.get("required")) && value.isEmpty())
                    return error(422, "meinbr_form_invalid", "Bitte füllen Sie das Feld „" + name + "“ aus.");
                if (type.equals("input-email") && !value.isEmpty() && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return error(422, "meinbr_form_invalid", "Die E-Mail-Adresse im Feld „" + name + "“ ist ungültig.");
            }
        }
        Map<String, List<String>> fields = new LinkedHashMap<>(p);
        fields.keySet().removeIf(k -> k.endsWith("#size") || k.equals("key"));
        submissions.computeIfAbsent(key, k -> new ArrayList<>()).add(fields);
        submitted.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(userId);
        return json(200, poll ? map("status", "success") : map("success", true));
    }

    // ---- a small solid PNG: /bild/RRGGBB.png?w=&h= ----

    private static Reply png(String hex, Map<String, List<String>> p) {
        if (!hex.matches("[0-9A-Fa-f]{6}")) return error(404, "rest_no_route", "Kein Bild.");
        int rgb = Integer.parseInt(hex, 16);
        int w = (int) Math.min(256, Math.max(1, one(p, "w").isEmpty() ? 16 : toLong(one(p, "w"))));
        int h = (int) Math.min(256, Math.max(1, one(p, "h").isEmpty() ? 16 : toLong(one(p, "h"))));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.writeBytes(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    // ---- parsing helpers ----

    private static Map<String, List<String>> parseQuery(String q) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    /** multipart/form-data: text parts become fields; a file part gives "name (N Bytes)" and name#size. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, List<String>> m) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(bm.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            String field = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                m.computeIfAbsent(field + "#size", x -> new ArrayList<>()).add(String.valueOf(data.length()));
                m.computeIfAbsent(field, x -> new ArrayList<>()).add(file.group(1) + " (" + data.length() + " Bytes)");
            } else {
                m.computeIfAbsent(field, x -> new ArrayList<>()).add(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** new_since in seconds (a millisecond value is cut to seconds); 0 when not sent. */
    private static long newSince(Map<String, List<String>> p) {
        long v = toLong(one(p, "new_since"));
        return v > 99999999999L ? v / 1000 : v;
    }

    // ---- data helpers ----

    private List<Map<String, Object>> posts(Council c) { return (List<Map<String, Object>>) c.content.get("posts"); }

    private Map<String, Object> post(Council c, String id) {
        for (Map<String, Object> post : posts(c)) if (id.equals(post.get("object_id"))) return post;
        return null;
    }

    private Council byId(String id) {
        for (Council c : councils) if (c.id.equals(id)) return c;
        return null;
    }

    private Council bySlug(String slug) {
        for (Council c : councils) if (c.slug.equals(slug)) return c;
        return null;
    }

    private static String one(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static String str(Object o) { return o == null ? "" : o.toString(); }

    private static long toLong(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.parseLong(str(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
