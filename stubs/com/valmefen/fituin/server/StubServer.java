/*
 * Stand-in for the Fituin API server (AppConfig.apiV2Url, paths under /s2.1) and for WeChat's OAuth
 * endpoints (Constants.WeChatAPI, paths under /sns), for runs and tests on this machine. JDK
 * com.sun.net.httpserver on 127.0.0.1; devices, members, uploads, style books and WeChat tokens are
 * kept in memory; the product catalogue is products.json beside this file; every image URL it hands
 * out is served by itself (solid-colour PNGs it encodes, uploaded JPEGs).
 * Point the app at it with -Dfituin.api.base=<base URL> -Dfituin.wechat.base=<base URL>/sns.
 */
package com.valmefen.fituin.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer implements HttpHandler {
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final String JSON_UTF8 = "application/json; charset=UTF-8";
    private static final int PRODUCT_PAGE = 20, STYLEBOOK_PAGE = 10;

    private final ObjectMapper json = new ObjectMapper();
    private final String base;
    private final List<Map<String, Object>> brands;
    private final List<Map<String, Object>> products;
    private long seq;
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    private final Map<String, String> memberTokens = new HashMap<>();
    private final Map<String, String> deviceMembers = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<Long, Book> books = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> weChatUsers = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    /** An error answer: HTTP status, the app's error_code and error_desc. */
    private static final class Fail extends Exception {
        final int status;
        final int code;

        Fail(int status, int code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Upload {
        final byte[] data;
        final int[] size;

        Upload(byte[] data, int[] size) {
            this.data = data;
            this.size = size;
        }
    }

    private static final class Book {
        final String memNo;
        final long modelNo;
        final Map<String, Object> json;

        Book(String memNo, long modelNo, Map<String, Object> json) {
            this.memNo = memNo;
            this.modelNo = modelNo;
            this.json = json;
        }
    }

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("products.json");
        if (in == null) {
            in = new FileInputStream("stubs/com/valmefen/fituin/server/products.json");
        }
        Map<String, List<Map<String, Object>>> catalogue;
        try {
            catalogue = json.readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>() { });
        } finally {
            in.close();
        }
        brands = catalogue.get("brands");
        products = catalogue.get("products");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:43210; the API lives under /s2.1, WeChat under /sns. */
    public String getBaseUrl() {
        return base;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), q, files);
            } else if (body.length > 0) {
                parseForm(new String(body, UTF8), q);
            }
            if (path.startsWith("/sns/")) {
                // WeChat answers errors with HTTP 200 and errcode, and names no charset
                send(ex, 200, "application/json", json.writeValueAsBytes(weChat(path, q)));
            } else if (path.startsWith("/s2.1/")) {
                String[] token = {null};
                Object data = api(ex.getRequestMethod() + " " + path.substring(5), q, files, token);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("http_code", 200);
                out.put("token", token[0]);
                out.put("data", data);
                send(ex, 200, JSON_UTF8, json.writeValueAsBytes(out));
            } else {
                file(ex, path);
            }
        } catch (Fail f) {
            sendError(ex, f.status, f.code, f.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, 500, String.valueOf(e));
        }
    }

    private Object api(String route, Map<String, String> q, Map<String, byte[]> files, String[] token) throws Fail {
        switch (route) {
            case "POST /device": {
                String uuid = req(q, "uuid");
                Map<String, Object> d = devices.get(uuid);
                if (d == null) {
                    devices.put(uuid, d = new LinkedHashMap<>());
                    d.put("DEVICE_NO", ++seq);
                    d.put("UUID", uuid);
                }
                d.put("LAST_UPDATE", q.containsKey("last_update") ? q.get("last_update") : String.valueOf(System.currentTimeMillis() / 1000));
                copy(q, d, "device_os", "DEVICE_OS", "device_model", "DEVICE_MODEL", "app_version", "APP_VERSION");
                return d;
            }
            case "POST /device/push": {
                Map<String, Object> d = devices.get(req(q, "device_id"));
                if (d == null) {
                    throw new Fail(404, 201, "unknown device");
                }
                d.put("PUSH_KEY", req(q, "push_key"));
                return d;
            }
            case "POST /device/push/start": {
                String key = req(q, "push_key");
                for (Map<String, Object> d : devices.values()) {
                    if (key.equals(d.get("PUSH_KEY"))) {
                        d.put("PUSH_START", System.currentTimeMillis() / 1000);
                        return d;
                    }
                }
                throw new Fail(404, 202, "push key not registered");
            }
            case "POST /member/auth": {
                String sns = req(q, "sns"), snsId = req(q, "sns_id");
                Map<String, Object> m = null;
                for (Map<String, Object> each : members.values()) {
                    if (sns.equals(each.get("MEM_SNS")) && snsId.equals(each.get("MEM_SNS_ID"))) {
                        m = each;
                    }
                }
                if (m == null) {
                    String no = String.valueOf(++seq);
                    members.put(no, m = new LinkedHashMap<>());
                    m.put("MEM_NO", no);
                    m.put("MEM_NICKNAME", "user" + no);
                    m.put("MEM_REGION_ID", "local");
                    m.put("MEM_EMAIL", snsId.contains("@") ? snsId : null);
                    m.put("MEM_SNS", sns);
                    m.put("MEM_SNS_ID", snsId);
                }
                copy(q, m, "sns_name", "MEM_NICKNAME", "gender", "MEM_GENDER", "profile_img", "MEM_PROFILE_IMG");
                String no = (String) m.get("MEM_NO");
                memberTokens.put(no, token[0] = UUID.randomUUID().toString());
                if (q.containsKey("device_id")) {
                    deviceMembers.put(q.get("device_id"), no);
                }
                return m;
            }
            case "GET /member/info": {
                Map<String, Object> m = members.get(deviceMembers.get(req(q, "device_id")));
                if (m == null) {
                    throw new Fail(404, 301, "no member signed in on this device");
                }
                token[0] = memberTokens.get(m.get("MEM_NO"));
                return m;
            }
            case "POST /member/detail": {
                Map<String, Object> m = member(q, token);
                copy(q, m, "age", "MEM_AGE", "gender", "MEM_GENDER", "weight", "MEM_WEIGHT", "height", "MEM_HEIGHT",
                        "step_goal", "MEM_STEP_GOAL", "last_update", "LAST_UPDATE");
                return m;
            }
            case "POST /member/update": {
                Map<String, Object> m = member(q, token);
                copy(q, m, "nickname", "MEM_NICKNAME", "phone", "MEM_PHONE", "dob", "MEM_DOB", "gender", "MEM_GENDER");
                return m;
            }
            case "POST /member/findpw": {
                String email = req(q, "email");
                for (Map<String, Object> m : members.values()) {
                    if (email.equalsIgnoreCase((String) m.get("MEM_EMAIL"))) {
                        return map("RESULT", "SENT", "EMAIL", email);
                    }
                }
                throw new Fail(404, 302, "email not registered");
            }
            case "GET /product":
                return productList(q);
            case "POST /stylebook/upload": {
                member(q, token);
                byte[] image = files.get("sl_image");
                if (image == null || image.length == 0) {
                    throw new Fail(400, 100, "sl_image is required");
                }
                long closet = num(q, "closet_seq", 0);
                String needle = "n" + (++seq) + Long.toHexString(System.nanoTime());
                Upload u = new Upload(image, jpegSize(image));
                uploads.put(needle, u);
                return map("CLOSET_SEQ", closet > 0 ? closet : ++seq, "NEEDLE", needle, "WIDTH", u.size[0],
                        "HEIGHT", u.size[1], "IMG_REGION_ID", "local");
            }
            case "POST /stylebook": {
                String memNo = (String) member(q, token).get("MEM_NO");
                String needle = req(q, "needle");
                Upload u = uploads.get(needle);
                if (u == null) {
                    throw new Fail(404, 401, "unknown image");
                }
                List<Object> items = new ArrayList<>();
                Map<Object, Map<String, Object>> lookBrands = new LinkedHashMap<>();
                for (String no : list(q.get("ft_prd_no"))) {
                    for (Map<String, Object> p : products) {
                        if (no.equals(String.valueOf(p.get("FT_PRD_NO")))) {
                            items.add(product(p));
                            Map<String, Object> b = lookBrands.get(p.get("BRAND_NO"));
                            if (b == null) {
                                lookBrands.put(p.get("BRAND_NO"), b = map("BRAND_NO", p.get("BRAND_NO"),
                                        "BRAND_NAME", brand(p).get("BRAND_NAME"), "BRAND_PRD_CNT", 0));
                            }
                            b.put("BRAND_PRD_CNT", (Integer) b.get("BRAND_PRD_CNT") + 1);
                        }
                    }
                }
                long sl = ++seq;
                Map<String, Object> book = map("SL_SEQ", sl, "SL_REGDATE", System.currentTimeMillis() / 1000,
                        "SL_IMG_URL", map("SRC", base + "/img/stylebook/" + needle + ".jpg",
                                "WIDTH", num(q, "width", u.size[0]), "HEIGHT", num(q, "height", u.size[1])),
                        "BRAND", new ArrayList<>(lookBrands.values()), "PRODUCT", items);
                books.put(sl, new Book(memNo, num(q, "model_no", 0), book));
                return book;
            }
            case "GET /stylebook": {
                String memNo = (String) member(q, token).get("MEM_NO");
                long model = num(q, "model_no", 0);
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Book b : books.values()) {
                    if (b.memNo.equals(memNo) && (model <= 0 || b.modelNo == model)) {
                        mine.add(0, b.json);
                    }
                }
                int page = (int) num(q, "page", 0);
                return map("STYLEBOOK", page(mine, page, STYLEBOOK_PAGE), "TOTAL_CNT", mine.size(), "PAGE", page);
            }
            case "POST /stylebook/delete": {
                String memNo = (String) member(q, token).get("MEM_NO");
                long sl = num(q, "sl_seq", -1);
                Book b = books.get(sl);
                if (b == null || !b.memNo.equals(memNo)) {
                    throw new Fail(404, 402, "style book not found");
                }
                books.remove(sl);
                return map("SL_SEQ", sl);
            }
            default:
                throw new Fail(404, 404, "no such API: " + route);
        }
    }

    /** Products of one actor (cate), collections, categories (CH_NO), brands and keyword, a page at a time. */
    private Map<String, Object> productList(Map<String, String> q) throws Fail {
        String cate = q.get("cate");
        String keyword = q.containsKey("keyword") ? q.get("keyword").toLowerCase() : null;
        Set<String> collection = list(q.get("collection")), brand = list(q.get("brand")), category = list(q.get("category"));
        List<Map<String, Object>> hits = new ArrayList<>();
        Map<Object, Map<String, Object>> found = new LinkedHashMap<>();
        for (Map<String, Object> p : products) {
            Map<String, Object> b = brand(p);
            String text = (p.get("BR_PRD_NAME") + " " + b.get("BRAND_NAME")).toLowerCase();
            if ((cate == null || cate.equals(p.get("CATE")))
                    && (collection.isEmpty() || collection.contains(p.get("SUBCATE")))
                    && (category.isEmpty() || category.contains(String.valueOf(b.get("CH_NO"))))
                    && (keyword == null || text.contains(keyword))) {
                Map<String, Object> count = found.get(b.get("BRAND_NO"));
                if (count == null) {
                    found.put(b.get("BRAND_NO"), count = map("BRAND_NO", b.get("BRAND_NO"), "BRAND_NAME", b.get("BRAND_NAME"), "BRAND_PRD_CNT", 0));
                }
                count.put("BRAND_PRD_CNT", (Integer) count.get("BRAND_PRD_CNT") + 1);
                if (brand.isEmpty() || brand.contains(String.valueOf(p.get("BRAND_NO")))) {
                    hits.add(product(p));
                }
            }
        }
        int page = (int) num(q, "page", 0);
        // The app's product request names no page: without one, the whole filtered list comes back.
        int size = isEmpty(q.get("page")) && isEmpty(q.get("size")) ? hits.size() : (int) num(q, "size", PRODUCT_PAGE);
        return map("PRODUCT", page(hits, page, size), "BRAND", new ArrayList<>(found.values()),
                "TOTAL_CNT", hits.size(), "PAGE", page);
    }

    /** A catalogue entry as the app reads it: brand fields joined, image URLs on this server. */
    private Map<String, Object> product(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        List<?> tryOn = (List<?>) out.remove("TRY_ON");
        Map<String, Object> b = brand(p);
        out.put("BRAND_NAME", b.get("BRAND_NAME"));
        out.put("CH_NO", b.get("CH_NO"));
        out.put("CH_NAME", b.get("CH_NAME"));
        out.put("BR_PRD_LANDING", base + "/shop/" + p.get("FT_PRD_NO"));
        String rgb = (String) p.get("BR_PRD_RGB");
        int w = ((Number) tryOn.get(0)).intValue(), h = ((Number) tryOn.get(1)).intValue();
        float s = Math.min(256f / w, 256f / h);
        out.put("BR_PRD_LIST_IMG", image(rgb, 240, 320));
        out.put("BR_PRD_NUKD_IMG", image(rgb, (int) (w * s), (int) (h * s)));
        Map<String, Object> nukk = image(rgb, w, h);
        nukk.put("POINT", tryOn.subList(2, 10));
        out.put("BR_PRD_NUKK_IMG", Collections.singletonList(nukk));
        return out;
    }

    private Map<String, Object> image(String rgb, int w, int h) {
        return map("SRC", base + "/img/solid/" + rgb + "/" + w + "x" + h + ".png", "WIDTH", w, "HEIGHT", h);
    }

    private Map<String, Object> brand(Map<String, Object> p) {
        for (Map<String, Object> b : brands) {
            if (b.get("BRAND_NO").equals(p.get("BRAND_NO"))) {
                return b;
            }
        }
        return Collections.emptyMap();
    }

    private Map<String, Object> member(Map<String, String> q, String[] token) throws Fail {
        String no = req(q, "mem_no");
        Map<String, Object> m = members.get(no);
        if (m == null) {
            throw new Fail(404, 300, "unknown member " + no);
        }
        token[0] = memberTokens.get(no);
        return m;
    }

    /** The system property stub.wechat.expired (refresh_token or access_token) answers that kind of token as expired. */
    private Map<String, Object> weChat(String path, Map<String, String> q) {
        String openid, expired = System.getProperty("stub.wechat.expired", "");
        switch (path) {
            case "/sns/oauth2/access_token": {
                String code = q.get("code");
                // Any non-empty appid and secret pass here, and grant_type is never read, whereas
                // WeChat checks the appid and secret against a registered app and requires
                // grant_type=authorization_code.
                if (isEmpty(q.get("appid")) || isEmpty(q.get("secret"))) {
                    return map("errcode", 40013, "errmsg", "invalid appid");
                }
                if (isEmpty(code)) {
                    return map("errcode", 40029, "errmsg", "invalid code");
                }
                // The openid depends only on the code's hash, so the same code can be exchanged
                // again and again and yields the same user and a fresh pair of tokens each time;
                // WeChat accepts each code only once and answers a second exchange with an error.
                openid = "o" + Integer.toHexString(code.hashCode() & 0x7fffffff);
                if (!weChatUsers.containsKey(openid)) {
                    int n = weChatUsers.size() + 1;
                    weChatUsers.put(openid, map("openid", openid, "nickname", "\u5fae\u4fe1\u7528\u6237" + n, "sex", 2 - n % 2,
                            "province", "", "city", "", "country", "CN", "headimgurl", image("07C160", 132, 132).get("SRC"),
                            "privilege", new ArrayList<>(), "unionid", "u" + openid));
                }
                // Tokens handed out here stay valid for the life of the process: nothing ever
                // removes them from refreshTokens or accessTokens. WeChat ends an access token
                // after the expires_in seconds it reports, and a refresh token after a longer
                // fixed period. Here, expiry can only be simulated for every token of one kind at
                // once, through stub.wechat.expired.
                String refresh = "RT" + UUID.randomUUID();
                refreshTokens.put(refresh, openid);
                return accessToken(openid, refresh);
            }
            case "/sns/oauth2/refresh_token":
                // Only refresh_token is read, and the same refresh token is echoed back with a new
                // access token. WeChat also requires appid and grant_type=refresh_token on this
                // call.
                openid = refreshTokens.get(q.get("refresh_token"));
                if (openid != null && expired.equals("refresh_token")) {
                    return map("errcode", 42002, "errmsg", "refresh_token expired");
                }
                return openid == null ? map("errcode", 40030, "errmsg", "invalid refresh_token")
                        : accessToken(openid, q.get("refresh_token"));
            case "/sns/userinfo":
                // The access token and openid are the only checks, so any token issued by this
                // server unlocks its user's profile whatever scope was asked for.
                openid = accessTokens.get(q.get("access_token"));
                if (openid != null && expired.equals("access_token")) {
                    return map("errcode", 42001, "errmsg", "access_token expired");
                }
                return openid == null || !openid.equals(q.get("openid")) ? map("errcode", 40001, "errmsg", "invalid credential")
                        : weChatUsers.get(openid);
            default:
                return map("errcode", 40066, "errmsg", "invalid url");
        }
    }

    private Map<String, Object> accessToken(String openid, String refresh) {
        String access = "AT" + UUID.randomUUID();
        accessTokens.put(access, openid);
        return map("access_token", access, "expires_in", 7200, "refresh_token", refresh, "openid", openid,
                "scope", "snsapi_userinfo");
    }

    /** /img/solid/RRGGBB/WxH.png, /img/stylebook/NEEDLE.jpg, /shop/FT_PRD_NO. */
    private void file(HttpExchange ex, String path) throws IOException, Fail {
        Matcher m = Pattern.compile("/img/solid/([0-9A-Fa-f]{6})/(\\d{1,4})x(\\d{1,4})\\.png").matcher(path);
        if (m.matches() && Integer.parseInt(m.group(2)) > 0 && Integer.parseInt(m.group(3)) > 0) {
            send(ex, 200, "image/png", png(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1), 16)));
            return;
        }
        m = Pattern.compile("/img/stylebook/(\\w+)\\.jpg").matcher(path);
        if (m.matches() && uploads.containsKey(m.group(1))) {
            send(ex, 200, "image/jpeg", uploads.get(m.group(1)).data);
            return;
        }
        if (path.startsWith("/shop/")) {
            for (Map<String, Object> p : products) {
                if (path.equals("/shop/" + p.get("FT_PRD_NO"))) {
                    send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + p.get("BR_PRD_NAME") + "</h1><p>"
                            + brand(p).get("BRAND_NAME") + " " + p.get("BR_PRD_CURRENCY") + " " + p.get("BR_PRD_PRICE")
                            + "</p></body></html>").getBytes(UTF8));
                    return;
                }
            }
        }
        throw new Fail(404, 404, "not found: " + path);
    }

    private void sendError(HttpExchange ex, int status, int code, String desc) throws IOException {
        send(ex, status, JSON_UTF8, json.writeValueAsBytes(map("http_code", status, "error_code", code, "error_desc", desc)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(z);
        deflate.write(raw);
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** {width, height} from a JPEG's SOF segment, {0, 0} when there is none. */
    static int[] jpegSize(byte[] b) {
        for (int i = 2; i + 8 < b.length && (b[i] & 0xFF) == 0xFF; ) {
            int marker = b[i + 1] & 0xFF;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return new int[] {(b[i + 7] & 0xFF) << 8 | (b[i + 8] & 0xFF), (b[i + 5] & 0xFF) << 8 | (b[i + 6] & 0xFF)};
            }
            i += 2 + ((b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF));
        }
        return new int[] {0, 0};
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            Matcher n = name.matcher(head);
            if (n.find()) {
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                if (fileName.matcher(head).find()) {
                    files.put(n.group(1), data);
                } else {
                    q.put(n.group(1), new String(data, UTF8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void parseForm(String s, Map<String, String> q) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, Math.min(page * size, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(from + Math.max(size, 0), all.size())));
    }

    private static void copy(Map<String, String> q, Map<String, Object> to, String... names) {
        for (int i = 0; i < names.length; i += 2) {
            if (!isEmpty(q.get(names[i]))) {
                to.put(names[i + 1], q.get(names[i]));
            }
        }
    }

    private static String req(Map<String, String> q, String key) throws Fail {
        if (isEmpty(q.get(key))) {
            throw new Fail(400, 100, key + " is required");
        }
        return q.get(key);
    }

    private static long num(Map<String, String> q, String key, long dflt) throws Fail {
        try {
            return isEmpty(q.get(key)) ? dflt : Long.parseLong(q.get(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, 101, key + " is not a number");
        }
    }

    private static Set<String> list(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (!isEmpty(s)) {
            for (String each : s.split(",")) {
                out.add(each.trim());
            }
        }
        return out;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
