/*
 * Stand-in for the app's backend (the update server and the site API), written for this
 * project's tests and for starting the app against something, because the real backend
 * can't be had here. JDK only; runs as `java stubs/backend/src/backend/Backend.java [port]`
 * from the repo root (port default 80) or in-process from the tests via start/stop/captchaOf.
 * Data dir: system property backend.data, else stubs/backend/data (release.properties, h5/).
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class Backend {

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
    private static final Set<String> NUMBER_FIELDS = Set.of(
            "id", "cate_id", "platform", "version_num", "is_force", "update_method", "status", "sort");
    private static final Set<String> LIST_FIELDS = Set.of("h5_api", "backup_api");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static Map<String, String> release;
    private static byte[] h5Zip;
    private static final Map<String, String> captchas = new ConcurrentHashMap<>(); // session id -> code
    private static final Map<String, String> accounts = new ConcurrentHashMap<>(); // account -> password

    private record Reply(int status, String type, byte[] body, List<String> cookies) {
        static Reply json(int status, String json) {
            return new Reply(status, "application/json;charset=UTF-8",
                    json.getBytes(UTF_8), new ArrayList<>());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 80).getAddress().getPort();
        System.out.println("backend: listening on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path data = Path.of(System.getProperty("backend.data", "stubs/backend/data"));
        release = loadRelease(data.resolve("release.properties"));
        h5Zip = zip(data.resolve("h5"), data.resolve("h5/h5_tiesp"));
        captchas.clear();
        accounts.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The captcha code of a bare session id or of a cookie string holding SESSION=..., or null. */
    public static String captchaOf(String cookieHeaderOrSessionId) {
        String id = cookieHeaderOrSessionId.contains("=")
                ? sessionId(cookieHeaderOrSessionId)
                : cookieHeaderOrSessionId.trim();
        return id == null ? null : captchas.get(id);
    }

    private static Map<String, String> loadRelease(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, UTF_8)) {
            p.load(r);
        }
        Map<String, String> m = new TreeMap<>();
        for (String k : p.stringPropertyNames()) {
            m.put(k, p.getProperty(k).trim());
        }
        return m;
    }

    /** Zips dir/** in memory, entry names relative to root. */
    private static byte[] zip(Path root, Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted().toList()) {
                String name = root.relativize(p).toString().replace('\\', '/');
                boolean isDir = Files.isDirectory(p);
                zip.putNextEntry(new ZipEntry(isDir ? name + "/" : name));
                if (!isDir) {
                    zip.write(Files.readAllBytes(p));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Reply reply = route(ex, method, path, query);
        for (String cookie : reply.cookies()) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
        System.out.println(method + " " + path + (query == null ? "" : "?" + query) + " " + reply.status());
    }

    private static Reply route(HttpExchange ex, String method, String path, String query) throws IOException {
        boolean post = method.equals("POST");
        if (path.equals("/gov/api/download") || path.equals("/gov/api/backup")) {
            return release(parseForm(query));
        } else if (path.equals("/app-api/api/v2/healthcheck")) {
            return Reply.json(200, baseResponse(true, 200, "ok", "null"));
        } else if (path.equals("/app-api/v/vCode")) {
            return captcha();
        } else if (post && path.equals("/app-api/v/user/reg")) {
            return register(ex);
        } else if (post && path.equals("/app-api/v/user/login")) {
            return login(ex);
        } else if (path.equals("/h5_tiesp.zip")) {
            return new Reply(200, "application/zip", h5Zip, List.of());
        }
        return Reply.json(404, baseResponse(false, 404, "not found", "null"));
    }

    private static Reply release(Map<String, String> query) {
        StringBuilder d = new StringBuilder("{");
        for (Map.Entry<String, String> e : release.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            d.append(d.length() > 1 ? "," : "").append(json(key)).append(':');
            if (key.equals("update_method")) {
                d.append(updateMethod(query.get("update_method")));
            } else if (NUMBER_FIELDS.contains(key)) {
                d.append(value);
            } else if (LIST_FIELDS.contains(key)) {
                List<String> items = new ArrayList<>();
                for (String item : value.split(",")) {
                    if (!item.isBlank()) {
                        items.add(json(item.trim()));
                    }
                }
                d.append('[').append(String.join(",", items)).append(']');
            } else {
                d.append(json(value));
            }
        }
        return Reply.json(200, baseResponse(true, 200, "ok", d.append('}').toString()));
    }

    private static Reply captcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        String id = randomId();
        captchas.put(id, code.toString());
        List<String> cookies = List.of("SESSION=" + id + "; Path=/", "captcha_key=" + randomId() + "; Path=/");
        return new Reply(200, "image/jpeg", captchaJpeg(code.toString()), cookies);
    }

    private static Reply register(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        String account = form.getOrDefault("account", "").trim();
        String password = form.getOrDefault("password", "");
        String vCode = form.getOrDefault("vCode", "").trim();
        if (account.isEmpty() || password.isEmpty()) {
            return failed("账号和密码不能为空");
        }
        String id = sessionId(ex.getRequestHeaders().getFirst("Cookie"));
        String code = id == null ? null : captchas.remove(id); // a captcha is used once
        if (code == null || !code.equalsIgnoreCase(vCode)) {
            return failed("验证码错误");
        }
        if (accounts.putIfAbsent(account, password) != null) {
            return failed("账号已存在");
        }
        return success("注册成功", account);
    }

    private static Reply login(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        String account = form.getOrDefault("account", "").trim();
        String password = accounts.get(account);
        if (password == null || !password.equals(form.get("password"))) {
            return failed("账号或密码错误");
        }
        return success("登录成功", account);
    }

    private static Reply success(String message, String account) {
        String token = randomId();
        Reply r = Reply.json(200, "{\"msg\":\"success\",\"code\":\"200\",\"statusCode\":200,\"message\":"
                + json(message) + ",\"token\":" + json(token) + ",\"tokenChat\":" + json(randomId())
                + ",\"account\":" + json(account) + "}");
        r.cookies().add("token=" + token + "; Path=/");
        return r;
    }

    private static Reply failed(String message) {
        return Reply.json(400, "{\"msg\":\"failed\",\"code\":\"400\",\"statusCode\":400,\"message\":"
                + json(message) + "}");
    }

    private static String baseResponse(boolean success, int code, String message, String dataJson) {
        return "{\"success\":" + success + ",\"code\":" + code + ",\"statusCode\":" + code
                + ",\"message\":" + json(message) + ",\"data\":" + dataJson + "}";
    }

    private static byte[] captchaJpeg(String code) throws IOException {
        BufferedImage img = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(245, 247, 250));
        g.fillRect(0, 0, 200, 80);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 52));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(100), RANDOM.nextInt(100), 60 + RANDOM.nextInt(100)));
            g.drawString(code.substring(i, i + 1), 10 + i * 48, 58 + RANDOM.nextInt(7) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The SESSION value in a Cookie header or in the app's joined Set-Cookie values. */
    private static String sessionId(String cookies) {
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split("[;,]")) {
            if (part.trim().startsWith("SESSION=")) {
                return part.trim().substring("SESSION=".length());
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return m;
    }

    /** Leading digits of the update_method value ("2?_t=1" gives "2"), default "2". */
    private static String updateMethod(String value) {
        String digits = value == null ? "" : value.replaceAll("(?s)^(\\d*).*", "$1");
        return digits.isEmpty() ? "2" : digits;
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
