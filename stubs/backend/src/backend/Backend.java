/*
 * Stand-in for the app's backend (the update server and the site API), written for this
 * project's tests and for starting the app against something, because the real backend
 * can't be had here.
 *
 * Plain JDK only (com.sun.net.httpserver, javax.imageio, java.util.zip), one source file, so it
 * runs both as
 *     java stubs/backend/src/backend/Backend.java [port]        (from the repo root; port default 80)
 * and in-process from JUnit (the file is also compiled as a test source):
 *     HttpServer s = Backend.start(0);   ...   Backend.captchaOf(cookieHeader)   ...   Backend.stop();
 *
 * It listens on 127.0.0.1 only. Data dir: system property "backend.data", else stubs/backend/data
 * relative to the working directory. Everything it answers is computed from the request and from
 * that data (release.properties, h5/), nothing is canned:
 *
 *   GET  /gov/api/download?cate_id=33&platform=2&update_method=N   release data (BaseResponse)
 *   GET  /gov/api/backup[?_t=...]                                  same release data (backup_api)
 *   GET  /app-api/api/v2/healthcheck                               BaseResponse with data null
 *   GET  /app-api/v/vCode?m=reg[&_t=...]                           JPEG captcha + 2 Set-Cookie
 *   POST /app-api/v/user/reg     form account,password,companyCode,vCode + Cookie
 *   POST /app-api/v/user/login   form account,password,remember,valiCode
 *   GET  /<name>                 h5/<name minus .zip>/ zipped at start (in memory), else a file
 *                                under data/files, else 404
 *
 * State (captcha sessions, accounts) lives in memory and is reset by every start().
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class Backend {

    /** Cookie names set by the captcha route. */
    public static final String SESSION_COOKIE = "SESSION";
    public static final String CAPTCHA_KEY_COOKIE = "captcha_key";
    public static final String TOKEN_COOKIE = "token";

    /** Captcha alphabet: digits and upper-case letters without the ambiguous 0 O 1 I L. */
    static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
    static final int CAPTCHA_LENGTH = 4;

    /** Fields of CheckUpdateBean by JSON type (anything else in release.properties is sent as a string). */
    private static final List<String> INT_FIELDS = List.of(
            "cate_id", "id", "is_force", "platform", "sort", "status", "update_method", "version_num");
    private static final List<String> LIST_FIELDS = List.of("backup_api", "h5_api");
    private static final List<String> STRING_FIELDS = List.of(
            "content", "create_time", "download", "image", "relative_path", "title", "update_time",
            "version", "chatUrl", "chatImgUrl", "download_url");
    private static final List<String> REQUIRED = List.of(
            "version", "version_num", "download", "h5_api", "backup_api");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile State state;

    private Backend() {
    }

    // ------------------------------------------------------------------ public API

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 80;
        HttpServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop, "backend-stop"));
        System.out.println("backend: listening on http://127.0.0.1:" + s.getAddress().getPort()
                + "/ (data " + state.dataDir + ")");
    }

    /** Data dir from the system property "backend.data", else stubs/backend/data under the working directory. */
    public static Path defaultDataDir() {
        String p = System.getProperty("backend.data");
        return (p == null || p.isBlank() ? Paths.get("stubs", "backend", "data") : Paths.get(p))
                .toAbsolutePath().normalize();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with {@link #defaultDataDir()}. */
    public static HttpServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    /**
     * Starts on 127.0.0.1:port (0 = any free port) serving the given data dir, with fresh state.
     * Throws if the port is taken (java.net.BindException), if the data is missing or broken,
     * or if this class already runs a server (call {@link #stop()} first).
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        synchronized (LOCK) {
            if (server != null) {
                throw new IllegalStateException("backend already running on port " + port());
            }
            System.setProperty("java.awt.headless", "true");
            State st = new State(dataDir.toAbsolutePath().normalize());
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService ex = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(ex);
            s.createContext("/", Backend::handle);
            s.start();
            state = st;
            executor = ex;
            server = s;
            return s;
        }
    }

    /** Stops the server started by {@link #start}; does nothing if none runs. */
    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                try {
                    executor.awaitTermination(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                executor = null;
            }
        }
    }

    /** The running server, or null. */
    public static HttpServer server() {
        synchronized (LOCK) {
            return server;
        }
    }

    /** Port of the running server, or -1. */
    public static int port() {
        synchronized (LOCK) {
            return server == null ? -1 : server.getAddress().getPort();
        }
    }

    /**
     * The captcha code (upper case) of a session that has not been used yet, or null.
     * Accepts a bare session id, a Cookie header ("SESSION=..; captcha_key=.."), a single
     * Set-Cookie value ("SESSION=..; Path=/") or the app's joined Set-Cookie values.
     */
    public static String captchaOf(String cookieHeaderOrSessionId) {
        State st = state;
        if (st == null || cookieHeaderOrSessionId == null) {
            return null;
        }
        String id = cookieHeaderOrSessionId.contains("=")
                ? parseCookies(List.of(cookieHeaderOrSessionId)).get(SESSION_COOKIE)
                : cookieHeaderOrSessionId.trim();
        if (id == null) {
            return null;
        }
        Session s = st.sessions.get(id);
        return s == null ? null : s.code;
    }

    /** Whether an account has been registered since the last start. */
    public static boolean hasAccount(String account) {
        State st = state;
        return st != null && account != null && st.accounts.containsKey(account);
    }

    // ------------------------------------------------------------------ state

    private static final class Session {
        final String code;
        final String key;

        Session(String code, String key) {
            this.code = code;
            this.key = key;
        }
    }

    private static final class Account {
        final String password;
        final String companyCode;
        final String createdAt;

        Account(String password, String companyCode, String createdAt) {
            this.password = password;
            this.companyCode = companyCode;
            this.createdAt = createdAt;
        }
    }

    private static final class State {
        final Path dataDir;
        final Map<String, String> release;
        final Map<String, byte[]> zips;
        final Map<String, Session> sessions = Collections.synchronizedMap(
                new LinkedHashMap<String, Session>() {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<String, Session> e) {
                        return size() > 10_000;
                    }
                });
        final Map<String, Account> accounts = new ConcurrentHashMap<>();

        State(Path dataDir) throws IOException {
            this.dataDir = dataDir;
            this.release = loadRelease(dataDir.resolve("release.properties"));
            this.zips = buildZips(dataDir.resolve("h5"));
        }
    }

    private static Map<String, String> loadRelease(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new IOException("backend: no release data at " + file
                    + " (run from the repo root or set -Dbackend.data=DIR)");
        }
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        Map<String, String> m = new TreeMap<>();
        for (String k : p.stringPropertyNames()) {
            m.put(k, p.getProperty(k).trim());
        }
        for (String k : REQUIRED) {
            if (m.getOrDefault(k, "").isEmpty()) {
                throw new IOException("backend: " + file + " lacks " + k);
            }
        }
        for (String k : INT_FIELDS) {
            String v = m.get(k);
            if (v != null && !v.isEmpty()) {
                try {
                    Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    throw new IOException("backend: " + file + ": " + k + " is not an integer: " + v);
                }
            }
        }
        return Collections.unmodifiableMap(m);
    }

    /** One zip per directory under h5/: h5/NAME/** becomes NAME.zip holding NAME/**. */
    private static Map<String, byte[]> buildZips(Path h5) throws IOException {
        Map<String, byte[]> out = new TreeMap<>();
        if (!Files.isDirectory(h5)) {
            return out;
        }
        List<Path> tops;
        try (Stream<Path> s = Files.list(h5)) {
            tops = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        for (Path top : tops) {
            List<Path> all;
            try (Stream<Path> s = Files.walk(top)) {
                all = s.sorted().collect(Collectors.toList());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
                for (Path p : all) {
                    String name = h5.relativize(p).toString().replace('\\', '/');
                    boolean dir = Files.isDirectory(p);
                    ZipEntry e = new ZipEntry(dir ? name + "/" : name);
                    e.setTime(Files.getLastModifiedTime(p).toMillis());
                    zip.putNextEntry(e);
                    if (!dir) {
                        zip.write(Files.readAllBytes(p));
                    }
                    zip.closeEntry();
                }
            }
            out.put(top.getFileName().toString() + ".zip", bytes.toByteArray());
        }
        return out;
    }

    // ------------------------------------------------------------------ dispatch

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final List<String> setCookies = new ArrayList<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Reply reply;
        try {
            State st = state;
            if (st == null) {
                reply = error(503, "服务未启动");
            } else {
                reply = route(st, ex, method, path, query);
            }
        } catch (Exception e) {
            reply = error(500, "服务器错误: " + e);
        }
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", reply.contentType);
            h.set("Cache-Control", "no-store");
            for (String c : reply.setCookies) {
                h.add("Set-Cookie", c);
            }
            if ("HEAD".equals(method)) {
                h.set("Content-Length", Integer.toString(reply.body.length));
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } finally {
            ex.close();
            String uri = path + (query == null ? "" : "?" + query);
            System.out.println(method + " " + uri + " " + reply.status);
        }
    }

    private static Reply route(State st, HttpExchange ex, String method, String path, String query)
            throws IOException {
        Map<String, String> q = parseForm(query);
        boolean get = "GET".equals(method) || "HEAD".equals(method);
        boolean post = "POST".equals(method);
        switch (path) {
            case "/gov/api/download":
                return get ? release(st, q, true) : notAllowed(method);
            case "/gov/api/backup":
                return get ? release(st, q, false) : notAllowed(method);
            case "/app-api/api/v2/healthcheck":
                return get ? Reply.json(200, baseResponse(true, 200, "ok", "null")) : notAllowed(method);
            case "/app-api/v/vCode":
                return get ? captcha(st, q) : notAllowed(method);
            case "/app-api/v/user/reg":
                return post ? register(st, ex) : notAllowed(method);
            case "/app-api/v/user/login":
                return post ? login(st, ex) : notAllowed(method);
            default:
                return get ? file(st, path) : notAllowed(method);
        }
    }

    // ------------------------------------------------------------------ routes

    private static Reply release(State st, Map<String, String> q, boolean checkCategory) {
        Map<String, String> r = st.release;
        if (checkCategory) {
            for (String k : new String[] {"cate_id", "platform"}) {
                Integer asked = leadingInt(q.get(k));
                Integer have = leadingInt(r.get(k));
                if (asked != null && have != null && !asked.equals(have)) {
                    return Reply.json(404, baseResponse(false, 404, "没有找到 " + k + "=" + asked + " 的版本", "null"));
                }
            }
        }
        Integer method = leadingInt(q.get("update_method"));
        if (method == null) {
            method = leadingInt(r.get("update_method"));
        }
        if (method == null) {
            method = 2;
        }
        StringBuilder d = new StringBuilder("{");
        List<String> keys = new ArrayList<>();
        keys.addAll(INT_FIELDS);
        keys.addAll(STRING_FIELDS);
        keys.addAll(LIST_FIELDS);
        for (String k : r.keySet()) {
            if (!keys.contains(k)) {
                keys.add(k);
            }
        }
        Collections.sort(keys);
        boolean first = true;
        for (String k : keys) {
            String v = r.get(k);
            if (!first) {
                d.append(',');
            }
            first = false;
            d.append(jsonString(k)).append(':');
            if (k.equals("update_method")) {
                d.append(method);
            } else if (INT_FIELDS.contains(k)) {
                Integer n = leadingInt(v);
                d.append(n == null ? 0 : n);
            } else if (LIST_FIELDS.contains(k)) {
                d.append('[');
                boolean f = true;
                for (String item : (v == null ? "" : v).split(",")) {
                    if (item.trim().isEmpty()) {
                        continue;
                    }
                    if (!f) {
                        d.append(',');
                    }
                    f = false;
                    d.append(jsonString(item.trim()));
                }
                d.append(']');
            } else {
                d.append(jsonString(v == null ? "" : v));
            }
        }
        d.append('}');
        return Reply.json(200, baseResponse(true, 200, "ok", d.toString()));
    }

    private static Reply captcha(State st, Map<String, String> q) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CAPTCHA_LENGTH; i++) {
            code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        String id = randomHex(16);
        String key = randomHex(8);
        st.sessions.put(id, new Session(code.toString(), key));
        Reply r = new Reply(200, "image/jpeg", captchaJpeg(code.toString()));
        r.setCookies.add(SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
        r.setCookies.add(CAPTCHA_KEY_COOKIE + "=" + key + "; Path=/");
        return r;
    }

    private static Reply register(State st, HttpExchange ex) throws IOException {
        Map<String, String> f = parseForm(readBody(ex));
        Map<String, String> cookies = parseCookies(ex.getRequestHeaders().get("Cookie"));
        String account = f.getOrDefault("account", "").trim();
        String password = f.getOrDefault("password", "");
        String vCode = f.getOrDefault("vCode", "").trim();
        String companyCode = f.getOrDefault("companyCode", "");
        if (companyCode.isEmpty()) {
            companyCode = headerOr(ex, "companycode", "");
        }
        if (account.isEmpty() || password.isEmpty()) {
            return failed(400, "账号和密码不能为空");
        }
        if (vCode.isEmpty()) {
            return failed(400, "请输入验证码");
        }
        String sessionId = cookies.get(SESSION_COOKIE);
        // a captcha is used once: taken out on the first check, right or wrong
        Session s = sessionId == null ? null : st.sessions.remove(sessionId);
        if (s == null) {
            return failed(400, "验证码已失效，请刷新验证码");
        }
        String key = cookies.get(CAPTCHA_KEY_COOKIE);
        if (key != null && !key.equals(s.key)) {
            return failed(400, "验证码已失效，请刷新验证码");
        }
        if (!s.code.equalsIgnoreCase(vCode)) {
            return failed(400, "验证码错误");
        }
        Account created = new Account(password, companyCode, java.time.OffsetDateTime.now().toString());
        if (st.accounts.putIfAbsent(account, created) != null) {
            return failed(400, "账号已存在");
        }
        String token = randomHex(16);
        String tokenChat = randomHex(16);
        Reply r = Reply.json(200, "{\"msg\":\"success\",\"code\":\"200\",\"statusCode\":200,\"message\":"
                + jsonString("注册成功") + ",\"token\":" + jsonString(token) + ",\"tokenChat\":" + jsonString(tokenChat)
                + ",\"account\":" + jsonString(account) + "}");
        r.setCookies.add(TOKEN_COOKIE + "=" + token + "; Path=/");
        return r;
    }

    private static Reply login(State st, HttpExchange ex) throws IOException {
        Map<String, String> f = parseForm(readBody(ex));
        String account = f.getOrDefault("account", "").trim();
        String password = f.getOrDefault("password", "");
        Account a = account.isEmpty() ? null : st.accounts.get(account);
        if (a == null || !a.password.equals(password)) {
            return failed(400, "账号或密码错误");
        }
        String companyCode = headerOr(ex, "companycode", a.companyCode);
        boolean remember = "true".equalsIgnoreCase(f.getOrDefault("remember", "").trim());
        String token = randomHex(16);
        String tokenChat = randomHex(16);
        Reply r = Reply.json(200, "{\"msg\":\"success\",\"code\":\"200\",\"statusCode\":200,\"message\":"
                + jsonString("登录成功") + ",\"token\":" + jsonString(token) + ",\"tokenChat\":" + jsonString(tokenChat)
                + ",\"account\":" + jsonString(account) + ",\"companyCode\":" + jsonString(companyCode)
                + ",\"remember\":" + remember + ",\"createTime\":" + jsonString(a.createdAt) + "}");
        r.setCookies.add(TOKEN_COOKIE + "=" + token + "; Path=/" + (remember ? "; Max-Age=2592000" : ""));
        return r;
    }

    private static Reply file(State st, String rawPath) throws IOException {
        String name = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (!name.isEmpty()) {
            byte[] zip = st.zips.get(name);
            if (zip != null) {
                return new Reply(200, "application/zip", zip);
            }
            Path root = st.dataDir.resolve("files").normalize();
            Path p = root.resolve(name).normalize();
            if (p.startsWith(root) && Files.isRegularFile(p)) {
                String type = Files.probeContentType(p);
                if (name.endsWith(".zip")) {
                    type = "application/zip";
                }
                return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
            }
        }
        return error(404, "没有这个文件: /" + name);
    }

    // ------------------------------------------------------------------ replies

    private static String baseResponse(boolean success, int code, String message, String dataJson) {
        return "{\"success\":" + success + ",\"code\":" + code + ",\"statusCode\":" + code
                + ",\"message\":" + jsonString(message) + ",\"data\":" + dataJson + "}";
    }

    private static Reply failed(int status, String message) {
        return Reply.json(status, "{\"msg\":\"failed\",\"code\":\"" + status + "\",\"statusCode\":" + status
                + ",\"message\":" + jsonString(message) + "}");
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, baseResponse(false, status, message, "null"));
    }

    private static Reply notAllowed(String method) {
        return error(405, "不支持的方法 " + method);
    }

    // ------------------------------------------------------------------ captcha image

    static byte[] captchaJpeg(String code) throws IOException {
        int w = 200;
        int h = 80;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(245, 247, 250));
            g.fillRect(0, 0, w, h);
            // light noise that does not hide the characters
            g.setStroke(new BasicStroke(1.5f));
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(170 + RANDOM.nextInt(60), 170 + RANDOM.nextInt(60), 170 + RANDOM.nextInt(60)));
                g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
            }
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 52);
            int cell = w / code.length();
            for (int i = 0; i < code.length(); i++) {
                String ch = String.valueOf(code.charAt(i));
                g.setColor(new Color(20 + RANDOM.nextInt(90), 20 + RANDOM.nextInt(90), 60 + RANDOM.nextInt(100)));
                double angle = Math.toRadians(RANDOM.nextInt(25) - 12);
                g.setFont(font.deriveFont(AffineTransform.getRotateInstance(angle)));
                int cw = g.getFontMetrics(font).stringWidth(ch);
                int x = i * cell + (cell - cw) / 2;
                int y = h / 2 + 18 + RANDOM.nextInt(7) - 3;
                g.drawString(ch, x, y);
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String headerOr(HttpExchange ex, String name, String fallback) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** application/x-www-form-urlencoded (or a raw query) to a map; first value wins. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.putIfAbsent(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final List<String> COOKIE_ATTRIBUTES = List.of(
            "path", "domain", "expires", "max-age", "httponly", "secure", "samesite", "version", "comment");

    /** name=value pairs of Cookie header(s), ignoring Set-Cookie attributes (Path=/ etc.); first value wins. */
    static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> m = new LinkedHashMap<>();
        if (headers == null) {
            return m;
        }
        for (String header : headers) {
            if (header == null) {
                continue;
            }
            for (String part : header.split("[;,]")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                String name = (eq < 0 ? p : p.substring(0, eq)).trim();
                if (name.isEmpty() || eq < 0 || COOKIE_ATTRIBUTES.contains(name.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                m.putIfAbsent(name, value);
            }
        }
        return m;
    }

    /** Leading digits of a value ("2?_t=123" gives 2), or null if it has none. */
    static Integer leadingInt(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        int i = 0;
        if (i < t.length() && t.charAt(i) == '-') {
            i++;
        }
        int start = i;
        while (i < t.length() && Character.isDigit(t.charAt(i)) && t.charAt(i) < 128) {
            i++;
        }
        if (i == start || i - start > 9) {
            return null;
        }
        return Integer.parseInt(t.substring(0, i));
    }

    static String jsonString(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder(bytes * 2);
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return s.toString();
    }
}
