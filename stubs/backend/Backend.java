// Part of the stand-in for the app's HTTP backend: the server itself, its routes, sessions, /files/
// and the update check.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Routes are looked up by the last path segment ("xxx.do"); every route file registers its
 * handlers from the constructor below.
 */
public class Backend {

    public interface Handler {
        /** Returns a JSONObject / JSONArray (sent as JSON) or a Bytes. */
        Object handle(Request r) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public Map<String, Object> session;
        public final Backend backend;
        public String contentType;
        public byte[] body;

        Request(Backend backend) {
            this.backend = backend;
        }
    }

    public static class Bytes {
        public final String type;
        public final byte[] data;

        public Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public static final String COOKIE = "JSESSIONID";

    // 种子数据（省市区、车检站、文章、广告、车型、优惠券种类……），只读
    public final JSONObject seed;
    // 当前版本号，phoneAndroidCheckUpdate.do 用它比较
    public String version = System.getProperty("backend.version", "1.0");

    // 请求产生的状态
    public final Map<String, Map<String, Object>> sessions = new HashMap<>(); // JSESSIONID -> 会话
    public final Map<String, JSONObject> users = new LinkedHashMap<>(); // 用户 key -> 用户
    public final Map<String, String> tokens = new HashMap<>(); // token -> 用户 key
    public final Map<String, JSONObject> cars = new LinkedHashMap<>(); // pvID -> 车辆
    public final Map<String, JSONObject> orders = new LinkedHashMap<>(); // 订单 key -> 订单（预约日的占用由订单算出）
    public final Map<String, JSONObject> coupons = new LinkedHashMap<>(); // ccKey -> 用户的优惠券
    public final Map<String, Bytes> files = new HashMap<>(); // 上传的文件名 -> 内容，在 /files/ 下按名给出
    private int lastKey = 0;

    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private byte[] png;

    public Backend() {
        seed = readSeed();
        route("phoneAndroidCheckUpdate.do", new Handler() {
            @Override
            public Object handle(Request r) {
                return checkUpdate(r);
            }
        });
        Places.register(this);
        Accounts.register(this);
        Profile.register(this);
        Booking.register(this);
        Errands.register(this);
        Orders.register(this);
    }

    public void route(String name, Handler h) {
        routes.put(name, h);
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A new key such as "U3", "PV4", "O5": prefix + a number unique in this backend. */
    public String nextKey(String prefix) {
        lastKey++;
        return prefix + lastKey;
    }

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("msg", "");
        o.put("data", data);
        return o;
    }

    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject();
        o.put("success", false);
        o.put("msg", msg);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object reply;
        int status = 200;
        if (path.startsWith("/files/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            reply = files.get(name);
            if (reply == null && name.matches("chejiang-.+\\.apk")) {
                // 更新包：内容由版本号写成
                String apkVersion = name.substring("chejiang-".length(), name.length() - ".apk".length());
                reply = new Bytes("application/vnd.android.package-archive", ("车检 " + apkVersion).getBytes(StandardCharsets.UTF_8));
            } else if (reply == null && name.endsWith(".png")) {
                reply = new Bytes("image/png", png());
            } else if (reply == null) {
                reply = new Bytes("text/plain;charset=utf-8", ("no file: " + name).getBytes(StandardCharsets.UTF_8));
                status = 404;
            }
        } else {
            String name = path.substring(path.lastIndexOf('/') + 1);
            Handler h = routes.get(name);
            if (h == null) {
                reply = new Bytes("text/plain;charset=utf-8", ("no route: " + name).getBytes(StandardCharsets.UTF_8));
                status = 404;
            } else {
                Request r = new Request(this);
                r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
                r.body = readAll(ex.getRequestBody());
                parse(ex.getRequestURI().getRawQuery(), r.params);
                if (r.contentType == null || !r.contentType.startsWith("multipart/")) {
                    parse(new String(r.body, StandardCharsets.UTF_8), r.params);
                }
                if (name.equals("phoneAndroidCheckUpdate.do")) {
                    // 客户端的 GET 不带 cookie，这里发新 cookie 会顶掉已登录的会话
                    r.session = new HashMap<>();
                } else {
                    String id = cookie(ex.getRequestHeaders().getFirst("Cookie"));
                    r.session = sessions.get(id);
                    if (r.session == null) {
                        id = UUID.randomUUID().toString().replace("-", "");
                        r.session = new HashMap<>();
                        sessions.put(id, r.session);
                        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
                    }
                }
                try {
                    reply = h.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Bytes("text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    status = 500;
                }
            }
        }
        Bytes out;
        if (reply instanceof Bytes) {
            out = (Bytes) reply;
        } else {
            out = new Bytes("application/json;charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(status, out.data.length == 0 ? -1 : out.data.length);
        OutputStream os = ex.getResponseBody();
        os.write(out.data);
        os.close();
    }

    // k=v& 形式，键和值按 application/x-www-form-urlencoded 做 URL 解码
    private static void parse(String s, Map<String, String> params) throws UnsupportedEncodingException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            if (i < 0) {
                params.put(URLDecoder.decode(pair, "UTF-8"), "");
            } else {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "=")) {
                return p.substring(COOKIE.length() + 1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static JSONObject readSeed() {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The placeholder image served for every /files/ image name that was not uploaded. */
    public byte[] png() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xCC, 0xCC, 0xCC));
            g.fillRect(0, 0, 200, 100);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            png = bos.toByteArray();
        }
        return png;
    }

    private JSONObject checkUpdate(Request r) {
        String sent = r.params.get("version");
        JSONObject data = new JSONObject();
        data.put("needUpdate", compareVersion(sent, version) < 0);
        data.put("version", version);
        data.put("info", "最新版本为 " + version + "，您的版本为 " + sent + "。");
        data.put("fileUrl", url() + "files/chejiang-" + version + ".apk");
        return ok(data);
    }

    // 按点分数字比较，缺的段当 0
    static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = new Backend().start(port);
        System.out.println(backend.url());
    }
}
