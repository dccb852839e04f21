// Stands in for the app's server: HTTP API (/cgi/<name>.api, /file/<key>) and push socket, state in memory from seed.json.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    static final int PAGE = 10;
    private static final String[] USER = {"account", "password", "name", "email", "mobile", "icon", "motto",
            "longitude", "latitude", "location", "departmentId", "rid"};
    private static final String[] FRIEND = {"account", "name", "icon", "email", "mobile", "motto", "location",
            "departmentId", "longitude", "latitude"};
    private static final String[] GROUP = {"groupId", "name", "icon", "summary", "founder", "category"};
    private static final String[] ARTICLE = {"gid", "account", "content", "thumbnail", "image", "type", "link", "timestamp"};
    private static final String[] COMMENT = {"gid", "articleId", "account", "content", "type", "timestamp"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Push push;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    // State, guarded by this.
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Set<String>> blacks = new HashMap<>();   // owner -> accounts owner has blacklisted
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();  // groupId -> accounts, founder first
    private final List<Map<String, Object>> departments = new ArrayList<>(), articles = new ArrayList<>(), comments = new ArrayList<>(),
            newsTypes = new ArrayList<>(), news = new ArrayList<>(), configs = new ArrayList<>(), agencies = new ArrayList<>(),
            messages = new ArrayList<>();

    private StandInServer(int httpPort, int pushPort) throws IOException {
        // Without TCP_NODELAY each small reply waits ~40 ms (Nagle against delayed ACK); read once by the JDK server.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        try { push = new Push(pushPort, this, a -> new ArrayList<>(set(friends, a))); }
        catch (IOException e) { http.stop(0); throw e; }
        try { load("http://127.0.0.1:" + http.getAddress().getPort()); }
        catch (IOException | RuntimeException e) { http.stop(0); push.stop(); throw e; }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/cgi/", this::api);
        http.createContext("/file/", this::file);
        http.start();
    }

    private synchronized void load(String base) throws IOException {
        Map<String, Object> seed;
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found beside StandInServer");
            seed = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        }
        for (Map<String, Object> u : objs(seed, "users")) {
            u.put("icon", "UI_" + u.get("account"));
            users.put(str(u.get("account")), u);
        }
        for (Object o : (List<?>) seed.get("friends")) link(friends, (List<?>) o);
        for (Object o : (List<?>) seed.get("blacklist")) { List<?> p = (List<?>) o; set(blacks, str(p.get(0))).add(str(p.get(1))); }
        for (Map<String, Object> g : objs(seed, "groups")) {
            Set<String> m = set(members, str(g.get("groupId")));
            m.add(str(g.get("founder")));
            for (Object a : (List<?>) g.remove("members")) m.add(str(a));
            g.put("icon", "GI_" + g.get("groupId"));
            groups.put(str(g.get("groupId")), g);
        }
        departments.addAll(objs(seed, "departments"));
        articles.addAll(objs(seed, "articles"));
        comments.addAll(objs(seed, "comments"));
        newsTypes.addAll(objs(seed, "newsTypes"));
        news.addAll(objs(seed, "news"));
        configs.addAll(objs(seed, "configs"));
        agencies.addAll(objs(seed, "agencies"));
        ((Map<?, ?>) seed.get("files")).forEach((k, v) -> files.put(str(k), Base64.getDecoder().decode(str(v))));
    }

    public static StandInServer start(int httpPort, int pushPort) throws IOException {
        return new StandInServer(httpPort, pushPort);
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int pushPort() { return push.port(); }

    public void stop() {
        http.stop(0);
        push.stop();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 34567);
        System.out.println("Stand-in server: HTTP http://127.0.0.1:" + s.httpPort() + " , push 127.0.0.1:" + s.pushPort());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Fail extends RuntimeException {
        final String code;
        Fail(String code) { super(code, null, false, false); this.code = code; }
    }

    private void api(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.api$", "");
            Map<String, Object> reply;
            try {
                Map<String, Object> p = params(ex);
                if (name.equals("news_view")) { html(ex, p); return; }
                if (name.equals("file_upload")) reply = upload(p);
                else synchronized (this) { reply = call(name, p); }
            } catch (Fail f) {
                reply = err(f.code);
            } catch (RuntimeException e) {
                reply = err("500");
            }
            send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange ex) throws IOException {
        try (ex) {
            String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/file/".length()), StandardCharsets.UTF_8);
            byte[] b = files.get(key);
            if (b == null) { send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            String type = URLConnection.guessContentTypeFromName(key);
            if (key.endsWith(".apk")) type = "application/vnd.android.package-archive";
            send(ex, 200, type == null ? "application/octet-stream" : type, b);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Query string plus urlencoded or multipart body; file parts come back as byte[]. */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && bm.find()) multipart(body, bm.group(1), p);
        else form(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            p.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, Object> p) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = hEnd < 0 ? -1 : indexOf(b, delim, hEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, hEnd + 4, next);
            Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            if (n.find())
                p.put(n.group(1), head.toLowerCase().contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Map<String, Object> upload(Map<String, Object> p) {
        if (!(p.get("file") instanceof byte[] data)) throw new Fail("500");
        files.put(req(p, "key"), data);
        return ok(null);
    }

    private void html(HttpExchange ex, Map<String, Object> p) throws IOException {
        Map<String, Object> n;
        synchronized (this) { n = find(news, "nid", str(p.get("nid"))); }
        String page = n == null ? "<!DOCTYPE html><html><body><p>News not found</p></body></html>"
                : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(n.get("title")) + "</title></head><body><h1>"
                + esc(n.get("title")) + "</h1><p>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(str(n.get("publishDate")))))
                + "</p><div>" + esc(n.get("context")) + "</div></body></html>";
        send(ex, n == null ? 404 : 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(Object o) {
        return str(o) == null ? "" : str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- replies and helpers

    private static Map<String, Object> ok(Object data) { return reply("200", data); }

    private static Map<String, Object> err(String code) { return reply(code, null); }

    private static Map<String, Object> reply(String code, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        if (data != null) r.put("data", data);
        return r;
    }

    /** A list reply; paged lists send page currentPage (1-based, 10 a page), others send everything as one page. */
    private static Map<String, Object> list(List<?> all, Map<String, Object> p, boolean paged) {
        int total = all.size(), cur = 1;
        if (paged) try { cur = Math.max(1, Integer.parseInt(str(p.get("currentPage")).trim())); } catch (RuntimeException ignored) { }
        List<?> slice = paged ? all.subList(Math.min((cur - 1) * PAGE, total), Math.min(cur * PAGE, total)) : all;
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("currentPage", cur);
        page.put("size", paged ? PAGE : total);
        page.put("count", total);
        page.put("countPage", paged ? (total + PAGE - 1) / PAGE : (total > 0 ? 1 : 0));
        Map<String, Object> r = ok(null);
        r.put("dataList", new ArrayList<>(slice));
        r.put("page", page);
        return r;
    }

    private static String str(Object o) { return o == null ? null : o.toString(); }

    private static String opt(Map<String, Object> p, String k) { return p.get(k) instanceof String s ? s : null; }

    private static String req(Map<String, Object> p, String k) {
        String v = opt(p, k);
        if (v == null || v.isBlank()) throw new Fail("500");
        return v;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> objs(Map<String, Object> seed, String k) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : (List<?>) seed.getOrDefault(k, List.of())) l.add((Map<String, Object>) o);
        return l;
    }

    private static Set<String> set(Map<String, Set<String>> m, String k) { return m.computeIfAbsent(k, x -> new LinkedHashSet<>()); }

    private static void link(Map<String, Set<String>> m, List<?> pair) {
        set(m, str(pair.get(0))).add(str(pair.get(1)));
        set(m, str(pair.get(1))).add(str(pair.get(0)));
    }

    private static Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, src.get(k));
        return m;
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
        for (Map<String, Object> m : l) if (v != null && v.equals(str(m.get(k)))) return m;
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean has(Object s, String kw) {
        return s != null && s.toString().toLowerCase().contains(kw.toLowerCase());
    }

    private Map<String, Object> user(String account) {
        Map<String, Object> u = account == null ? null : users.get(account);
        if (u == null) throw new Fail("404");
        return u;
    }

    private Map<String, Object> group(String id) {
        Map<String, Object> g = id == null ? null : groups.get(id);
        if (g == null) throw new Fail("404");
        return g;
    }

    private Map<String, Object> friend(Map<String, Object> u) {
        Map<String, Object> f = pick(u, FRIEND);
        f.put("online", push.online(str(u.get("account"))) ? "1" : "0");
        return f;
    }

    private List<Map<String, Object>> friendsList(Collection<String> accounts) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String a : accounts) if (users.containsKey(a)) l.add(friend(users.get(a)));
        return l;
    }

    private Map<String, Object> article(Map<String, Object> a) {
        Map<String, Object> m = pick(a, ARTICLE);
        List<Map<String, Object>> cl = new ArrayList<>();
        for (Map<String, Object> c : comments) if (Objects.equals(c.get("articleId"), a.get("gid"))) cl.add(pick(c, COMMENT));
        m.put("commentList", cl);
        return m;
    }

    private List<Map<String, Object>> newestFirst(List<Map<String, Object>> l, String tsKey) {
        List<Map<String, Object>> r = new ArrayList<>(l);
        Collections.reverse(r);
        r.sort(Comparator.comparingLong((Map<String, Object> m) -> Long.parseLong(str(m.get(tsKey)))).reversed());
        return r;
    }

    private void sendPush(String to, String type, String sender, String content) {
        push.deliver(to, Push.message(push.nextId(), type, null, content, sender, to, null, null, System.currentTimeMillis()));
    }

    private String groupNotice(Map<String, Object> g) {
        return Json.write(map("groupId", g.get("groupId"), "groupName", g.get("name")));
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> call(String n, Map<String, Object> p) {
        return switch (n) {
            case "user_login" -> {
                Map<String, Object> u = users.get(opt(p, "account"));
                yield u != null && Objects.equals(u.get("password"), opt(p, "password")) ? ok(pick(u, USER)) : err("403");
            }
            case "user_register" -> {
                String acc = req(p, "account");
                if (users.containsKey(acc)) yield err("101");
                Map<String, Object> u = new LinkedHashMap<>();
                for (String k : USER) u.put(k, opt(p, k));
                u.put("password", req(p, "password"));
                u.put("icon", "UI_" + acc);
                users.put(acc, u);
                yield ok(pick(u, USER));
            }
            case "user_sendPassword" -> {
                Map<String, Object> u = users.get(opt(p, "account"));
                String email = opt(p, "email");
                if (u == null || (email != null && !email.isBlank() && u.get("email") != null && !email.equals(u.get("email"))))
                    yield err("404");
                yield ok(map("account", u.get("account"), "password", u.get("password")));
            }
            case "user_search" -> {
                String kw = Objects.requireNonNullElse(opt(p, "keyword"), "").trim();
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> u : users.values()) if (has(u.get("account"), kw) || has(u.get("name"), kw)) l.add(friend(u));
                yield list(l, p, false);
            }
            case "user_recommendList" -> {
                String d = opt(p, "departmentid") != null ? opt(p, "departmentid") : opt(p, "departmentId");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> u : users.values()) if (d != null && d.equals(u.get("departmentId"))) l.add(friend(u));
                yield list(l, p, false);
            }
            case "user_nearby" -> {
                String me = opt(p, "account");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> u : users.values())
                    if (!Objects.equals(me, u.get("account")) && !Objects.toString(u.get("longitude"), "").isBlank()
                            && !Objects.toString(u.get("latitude"), "").isBlank()) l.add(friend(u));
                yield list(l, p, false);
            }
            case "friend_judgeblack" -> ok(set(blacks, req(p, "friend")).contains(req(p, "account")));
            case "friend_blackfriendadd" -> {
                user(req(p, "friend"));
                set(blacks, req(p, "account")).add(req(p, "friend"));
                yield ok(null);
            }
            case "friend_deleteblackfriend" -> { set(blacks, req(p, "account")).remove(req(p, "friend")); yield ok(null); }
            case "friend_blacklist" -> list(friendsList(set(blacks, req(p, "account"))), p, false);
            case "friend_list" -> list(friendsList(set(friends, req(p, "account"))), p, false);
            case "friend_add" -> {
                String a = req(p, "account"), f = req(p, "friend");
                user(a); user(f);
                if (a.equals(f)) throw new Fail("500");
                link(friends, List.of(a, f));
                yield ok(null);
            }
            case "group_search" -> {
                String kw = Objects.requireNonNullElse(opt(p, "keyword"), "").trim();
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> g : groups.values()) if (has(g.get("name"), kw) || kw.equals(g.get("groupId"))) l.add(pick(g, GROUP));
                yield list(l, p, false);
            }
            case "group_recommendList", "group_list" -> {
                String a = opt(p, "account");
                boolean in = n.equals("group_list");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> g : groups.values())
                    if (set(members, str(g.get("groupId"))).contains(a) == in) l.add(pick(g, GROUP));
                yield list(l, p, false);
            }
            case "group_addtemporary", "group_create" -> {
                String founder = req(p, "founder");
                user(founder);
                String id = push.nextId();
                Map<String, Object> g = map("groupId", id, "name", req(p, "name"), "icon", "GI_" + id,
                        "summary", opt(p, "summary"), "founder", founder, "category", opt(p, "category"));
                Set<String> m = set(members, id);
                m.add(founder);
                if (n.equals("group_addtemporary"))
                    for (String a : Objects.requireNonNullElse(opt(p, "accounts"), "").split(","))
                        if (users.containsKey(a.trim())) m.add(a.trim());
                groups.put(id, g);
                yield ok(pick(g, GROUP));
            }
            case "group_edit" -> {
                Map<String, Object> g = group(req(p, "groupId"));
                if (!g.get("founder").equals(req(p, "founder"))) throw new Fail("500");
                for (String k : new String[]{"name", "summary", "category"}) if (opt(p, k) != null) g.put(k, opt(p, k));
                yield ok(pick(g, GROUP));
            }
            case "group_disband" -> {
                Map<String, Object> g = group(req(p, "groupId"));
                String founder = str(g.get("founder"));
                if (!founder.equals(req(p, "founder"))) throw new Fail("500");
                String notice = groupNotice(g);
                groups.remove(str(g.get("groupId")));
                for (String m : members.remove(str(g.get("groupId"))))
                    if (!m.equals(founder)) sendPush(m, "104", "system", notice);
                yield ok(null);
            }
            case "groupMember_remove" -> {
                Map<String, Object> g = group(req(p, "groupId"));
                String by = req(p, "founder"), acc = req(p, "account");
                boolean kick = by.equals(g.get("founder")) && !acc.equals(by);
                if (acc.equals(g.get("founder")) || !(kick || acc.equals(by))) throw new Fail("500");
                if (!set(members, str(g.get("groupId"))).remove(acc)) throw new Fail("404");
                if (kick) sendPush(acc, "107", "system",
                        Json.write(map("groupId", g.get("groupId"), "groupName", g.get("name"), "groupIcon", g.get("icon"))));
                yield ok(null);
            }
            case "groupMember_add" -> {
                Map<String, Object> g = group(req(p, "groupId"));
                String acc = req(p, "account");
                user(acc);
                Set<String> m = set(members, str(g.get("groupId")));
                if (m.add(acc)) {
                    String c = Json.write(map("targetUserAccount", acc, "targetGroupId", g.get("groupId")));
                    for (String o : m) if (!o.equals(acc)) sendPush(o, "106", "system", c);
                }
                yield ok(null);
            }
            case "groupMember_list" -> {
                String id = req(p, "groupId");
                Map<String, Object> g = group(id);
                List<Map<String, Object>> l = new ArrayList<>();
                for (String a : set(members, id))
                    l.add(map("gid", id + "_" + a, "groupId", id, "account", a, "host", a.equals(g.get("founder")) ? "1" : "0"));
                yield list(l, p, false);
            }
            case "groupMember_invite" -> {
                Map<String, Object> g = group(req(p, "groupId"));
                Map<String, Object> from = user(Objects.requireNonNullElse(opt(p, "account"), str(g.get("founder"))));
                String c = Json.write(map("sourceAccount", from.get("account"), "sourceName", from.get("name"), "sourceIcon", from.get("icon"),
                        "targetGroupId", g.get("groupId"), "targetGroupName", g.get("name")));
                for (String a : req(p, "accounts").split(","))
                    if (users.containsKey(a.trim()) && !set(members, str(g.get("groupId"))).contains(a.trim())) sendPush(a.trim(), "105", "system", c);
                yield ok(null);
            }
            case "department_list" -> list(departments, p, false);
            case "department_nodeAccount" -> {
                String d = req(p, "departmentId");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> u : users.values()) if (d.equals(u.get("departmentId"))) { Map<String, Object> m = pick(u, USER); m.remove("password"); l.add(m); }
                yield list(l, p, false);
            }
            case "message_send" -> sendMessage(p);
            case "message_received" -> {
                Map<String, Object> m = find(messages, "id", opt(p, "mid"));
                if (m != null) m.put("received", "1");
                yield ok(null);
            }
            case "article_publish" -> {
                user(req(p, "account"));
                Map<String, Object> a = new LinkedHashMap<>();
                for (String k : ARTICLE) a.put(k, opt(p, k));
                a.put("gid", push.nextId());
                a.put("timestamp", String.valueOf(System.currentTimeMillis()));
                articles.add(a);
                yield ok(article(a));
            }
            case "article_relevantList", "article_myList" -> {
                String acc = req(p, "account");
                Set<String> who = new HashSet<>(Set.of(acc));
                if (n.equals("article_relevantList")) who.addAll(set(friends, acc));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> a : newestFirst(articles, "timestamp")) if (who.contains(str(a.get("account")))) l.add(article(a));
                yield list(l, p, true);
            }
            case "article_detailed" -> {
                Map<String, Object> a = find(articles, "gid", req(p, "gid"));
                if (a == null) throw new Fail("404");
                yield ok(article(a));
            }
            case "article_delete" -> {
                Map<String, Object> a = find(articles, "gid", req(p, "gid"));
                if (a == null) throw new Fail("404");
                if (opt(p, "account") != null && !opt(p, "account").equals(a.get("account"))) throw new Fail("500");
                articles.remove(a);
                comments.removeIf(c -> Objects.equals(c.get("articleId"), a.get("gid")));
                yield ok(null);
            }
            case "comment_publish" -> publishComment(p);
            case "comment_delete" -> {
                Map<String, Object> c = find(comments, "gid", req(p, "gid"));
                if (c == null) throw new Fail("404");
                comments.remove(c);
                yield ok(null);
            }
            case "config_list" -> {
                String d = opt(p, "domain");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : configs) if (d == null || d.equals(c.get("domain"))) l.add(pick(c, "key", "value", "domain", "gid", "description"));
                yield list(l, p, false);
            }
            case "newsType_list" -> list(newsTypes, p, false);
            case "news_list" -> {
                String t = opt(p, "newsType");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> x : newestFirst(news, "publishDate")) if (t == null || t.equals(x.get("newsType"))) l.add(x);
                yield list(l, p, true);
            }
            case "news_find" -> {
                Map<String, Object> x = find(news, "nid", req(p, "nid"));
                if (x == null) throw new Fail("404");
                yield ok(x);
            }
            case "agency_list" -> list(agencies, p, false);
            default -> err("404");
        };
    }

    private Map<String, Object> sendMessage(Map<String, Object> p) {
        String type = req(p, "type"), receiver = req(p, "receiver"), sender = opt(p, "sender");
        String content = opt(p, "content"), title = opt(p, "title"), file = opt(p, "file"), fileType = opt(p, "fileType");
        if (type.equals("0") || type.equals("1")) sender = req(p, "sender");
        else if (sender == null || sender.isBlank()) sender = "system";
        long ts = System.currentTimeMillis();
        String id = push.nextId();
        if (type.equals("1")) {
            Map<String, Object> g = group(receiver);
            Map<String, Object> u = users.getOrDefault(sender, map("account", sender));
            String wrapped = Json.write(map("content", content, "user", map("account", sender, "name", u.get("name"), "icon", u.get("icon"))));
            for (String m : set(members, str(g.get("groupId"))))
                if (!m.equals(sender)) push.deliver(m, Push.message(id, "3", title, wrapped, receiver, m, file, fileType, ts));
        } else push.deliver(receiver, Push.message(id, type, title, content, sender, receiver, file, fileType, ts));
        messages.add(map("id", id, "type", type, "title", title, "content", content, "sender", sender, "receiver", receiver,
                "file", file, "fileType", fileType, "createTime", String.valueOf(ts)));
        return ok(map("id", id, "createTime", String.valueOf(ts)));
    }

    private Map<String, Object> publishComment(Map<String, Object> p) {
        Map<String, Object> a = find(articles, "gid", req(p, "articleId"));
        if (a == null) throw new Fail("404");
        String acc = req(p, "account"), type = Objects.requireNonNullElse(opt(p, "type"), "0");
        Map<String, Object> c = map("gid", push.nextId(), "articleId", a.get("gid"), "account", acc, "content", opt(p, "content"),
                "type", type, "timestamp", String.valueOf(System.currentTimeMillis()));
        comments.add(c);
        Set<String> to = new LinkedHashSet<>();
        to.add(str(a.get("account")));
        if (type.equals("1") && opt(p, "replyAccount") != null) to.add(opt(p, "replyAccount"));
        to.remove(acc);
        String notice = Json.write(c);
        for (String t : to) sendPush(t, type.equals("1") ? "802" : "801", acc, notice);
        return ok(c);
    }
}
