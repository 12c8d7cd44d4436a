// Stands in for the app's backend (and the image storage service): a JSON-over-HTTP server on 127.0.0.1.
package com.galnoza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.galnoza.stub.Store.map;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server with a fresh store from the seed; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer s = new StubServer(http, new Store(seed()));
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** The visits kept by access-record/dot (link, urlType, token, time), oldest first. */
    public List<Map<String, Object>> visits() { return store.visits(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on " + s.url());
    }

    private static JsonObject seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
    }

    private void handle(HttpExchange ex) {
        try {
            try {
                route(ex);
            } catch (Store.Fail f) {
                send(ex, 200, map("code", 500, "msg", f.getMessage(), "data", null));
            } catch (RuntimeException e) {
                send(ex, 200, map("code", 500, "msg", "服务器错误: " + e, "data", null));
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        if (path.equals("/upload/") && method.equals("POST")) {
            upload(ex, q.get("token"));
            return;
        }
        if (path.startsWith("/files/") || path.startsWith("/download/")) {
            Media.Part p = path.startsWith("/files/") ? store.file(path.substring(7)) : store.download(path.substring(10));
            if (p == null) raw(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else raw(ex, 200, p.type(), p.data());
            return;
        }
        if (path.startsWith("/icon/")) {
            raw(ex, 200, "image/png", Media.icon(path.substring(6)));
            return;
        }
        if (path.startsWith("/h5/")) {
            String page = path.substring(4).replace("&", "&amp;").replace("<", "&lt;");
            String text = Objects.toString(ex.getRequestURI().getQuery(), "").replace("&", "&amp;").replace("<", "&lt;");
            raw(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page
                    + "</title></head><body><h3>" + page + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/cloud/base/login") && method.equals("POST")) {
            ok(ex, store.login(json(ex).getAsJsonObject()));
            return;
        }
        if (path.equals("/cloud/api/queryLastVersion")) {
            ok(ex, store.version(q.get("appName"), q.get("platformName"), base));
            return;
        }
        Store.Session se = store.session(ex.getRequestHeaders().getFirst("auth-token"));
        if (se == null) {
            send(ex, 200, map("code", 401, "msg", "登录已失效，请重新登录", "data", null));
            return;
        }
        String get = method.equals("GET") ? path : "", post = method.equals("POST") ? path : "";
        if (get.equals("/cloud/api/logout")) ok(ex, store.logout(se));
        else if (post.equals("/cloud/api/changePwd")) ok(ex, store.changePwd(se, json(ex).getAsJsonObject()));
        else if (get.equals("/cloud/api/merchant/list")) ok(ex, store.shopList(se));
        else if (get.equals("/cloud/api/merchant/change")) ok(ex, store.switchMerchant(se, str(q, "merchantCode"), str(q, "pushMsgId")));
        else if (get.startsWith("/cloud/api/menu/")) ok(ex, store.menus(get.substring(16), base));
        else if (get.equals("/bi/app/home-page-v3")) ok(ex, store.home(str(q, "dangkou"), num(q, "dataType", 0), base));
        else if (get.equals("/cloud/sku/contain-no-available-picture"))
            ok(ex, store.goods(str(q, "keyword"), num(q, "pageNum", 1), num(q, "pageSize", 10), num(q, "available", -1), num(q, "isPicture", -1)));
        else if (get.equals("/cloud/sku/contain-no-available"))
            ok(ex, store.goods(str(q, "keyword"), num(q, "pageNum", 1), num(q, "pageSize", 10), num(q, "available", -1), -1));
        else if (get.equals("/cloud/sku/inventory-mapping")) ok(ex, store.inventory(str(q, "skuKeyword"), num(q, "pageNum", 1), num(q, "pageSize", 10)));
        else if (get.equals("/cloud/users/search")) ok(ex, store.customers(str(q, "keyWord"), num(q, "pageNum", 1), num(q, "pageSize", 10)));
        else if (get.equals("/cloud/sku/user-level")) ok(ex, store.levels(base));
        else if (get.equals("/cloud/sku/batch-update-price"))
            ok(ex, store.priceList(str(q, "keyword"), num(q, "pageNum", 1), num(q, "pageSize", 20), num(q, "available", -1)));
        else if (post.equals("/cloud/sku/batch-update-price")) ok(ex, store.updatePrices(json(ex).getAsJsonArray()));
        else if (post.equals("/cloud/sku/update-picture")) ok(ex, store.updatePicture(json(ex).getAsJsonObject()));
        else if (get.equals("/cloud/api/access-record/dot")) ok(ex, store.visit(se, str(q, "link"), str(q, "urlType")));
        else if (get.equals("/mall/qiniu/token")) ok(ex, store.uploadToken(se, base));
        else if (get.equals("/cloud/api/qr/createQrcode"))
            ok(ex, Media.qrBase64(q.get("codeUrl"), num(q, "width", 400), num(q, "height", 400)));
        else if (get.equals("/cloud/api/qr/popularizeMall")) {
            JsonObject m = store.merchantOf(se);
            qr(ex, base + "/h5/mall?merchantCode=" + Store.s(m, "code"), Store.s(m, "region"));
        } else if (get.equals("/cloud/api/qr/popularizeApp")) {
            JsonObject m = store.merchantOf(se);
            Object url = store.version(q.get("appName"), q.get("platformName"), base).get("downloadUrl");
            qr(ex, url + "?merchantCode=" + Store.s(m, "code"), Store.s(m, "region"));
        } else send(ex, 404, map("code", 404, "msg", "接口不存在: " + method + " " + path, "data", null));
    }

    private void qr(HttpExchange ex, String url, String region) throws IOException {
        ok(ex, map("codeImgUrl", url, "regionName", region, "pngBase64", Media.qrBase64(url, 400, 400)));
    }

    /** The storage service's upload: a bare {hash, key} answer, the file then served under /files/. */
    private void upload(HttpExchange ex, String token) throws IOException {
        if (!store.uploadAllowed(token)) {
            send(ex, 401, map("error", "invalid upload token"));
            return;
        }
        Media.Part p = Media.part(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"), "file");
        if (p == null) {
            send(ex, 400, map("error", "file is required"));
            return;
        }
        String hash = Media.sha1(p.data());
        store.putFile(hash, p);
        send(ex, 200, map("hash", hash, "key", hash));
    }

    private static JsonElement json(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            throw new Store.Fail("请求体不是合法的JSON");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            else if (!pair.isEmpty()) q.put(dec(pair), "");
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String str(Map<String, String> q, String k) { return q.getOrDefault(k, ""); }

    private static int num(Map<String, String> q, String k, int def) {
        String v = q.get(k);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Store.Fail("参数错误: " + k + "=" + v);
        }
    }

    private static void ok(HttpExchange ex, Object data) throws IOException {
        send(ex, 200, map("code", 200, "msg", "success", "data", data));
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        raw(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void raw(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
