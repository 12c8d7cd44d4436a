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

import static com.galnoza.stub.Store.fields;

/**
 * Serves a JSON-over-HTTP backend on the loopback address, holding its data in a Store built from
 * seed.json, read from the classpath or else from the stubs/server folder, and answering on daemon
 * threads so an open server does not keep the JVM alive. Each request passes through handle to
 * route, which serves the upload, file, icon and H5 paths, login and the version check without a
 * session, then looks up the session from the auth-token header. Backend answers use a {code, msg,
 * data} envelope: a missing session, a Store.Fail or a RuntimeException each give HTTP 200 with
 * code 401 or 500 in the body, while an unknown route gives HTTP 404. Links in the answers are
 * built from the request's Host header, so they point back at this server on whatever port it got.
 * Uploads need a token the store accepts; each stored file is keyed by its SHA-1 and then served
 * under /files/.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server with a fresh store from the seed; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, new Store(seed()));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The visits kept by access-record/dot (link, urlType, token, time), oldest first. */
    public List<Map<String, Object>> visits() {
        return store.visits();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on " + server.url());
    }

    private static JsonObject seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        return JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) {
        try {
            try {
                route(exchange);
            } catch (Store.Fail fail) {
                send(exchange, 200, fields("code", 500, "msg", fail.getMessage(), "data", null));
            } catch (RuntimeException e) {
                send(exchange, 200, fields("code", 500, "msg", "服务器错误: " + e, "data", null));
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> parameters = query(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);

        // The storage service and the static pages, open to all.
        if (path.equals("/upload/") && method.equals("POST")) {
            upload(exchange, parameters.get("token"));
            return;
        }
        if (path.startsWith("/files/") || path.startsWith("/download/")) {
            Media.Part part;
            if (path.startsWith("/files/")) {
                part = store.file(path.substring("/files/".length()));
            } else {
                part = store.download(path.substring("/download/".length()));
            }
            if (part == null) {
                raw(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                raw(exchange, 200, part.type(), part.data());
            }
            return;
        }
        if (path.startsWith("/icon/")) {
            raw(exchange, 200, "image/png", Media.icon(path.substring("/icon/".length())));
            return;
        }
        if (path.startsWith("/h5/")) {
            webPage(exchange, path.substring("/h5/".length()));
            return;
        }

        // The backend endpoints that need no session.
        if (path.equals("/cloud/base/login") && method.equals("POST")) {
            ok(exchange, store.login(json(exchange).getAsJsonObject()));
            return;
        }
        if (path.equals("/cloud/api/queryLastVersion")) {
            ok(exchange, store.version(parameters.get("appName"), parameters.get("platformName"), base));
            return;
        }

        Store.Session session = store.session(exchange.getRequestHeaders().getFirst("auth-token"));
        if (session == null) {
            send(exchange, 200, fields("code", 401, "msg", "登录已失效，请重新登录", "data", null));
            return;
        }
        if (method.equals("GET") && path.startsWith("/cloud/api/menu/")) {
            ok(exchange, store.menus(path.substring("/cloud/api/menu/".length()), base));
            return;
        }
        switch (method + " " + path) {
            case "GET /cloud/api/logout" -> ok(exchange, store.logout(session));
            case "POST /cloud/api/changePwd" -> ok(exchange, store.changePassword(session, json(exchange).getAsJsonObject()));
            case "GET /cloud/api/merchant/list" -> ok(exchange, store.shopList(session));
            case "GET /cloud/api/merchant/change" -> ok(exchange, store.switchMerchant(session, text(parameters, "merchantCode")));
            case "GET /bi/app/home-page-v3" -> {
                String stall = text(parameters, "dangkou");
                int dataType = number(parameters, "dataType", 0);
                ok(exchange, store.home(stall, dataType, base));
            }
            case "GET /cloud/sku/contain-no-available-picture" -> {
                String keyword = text(parameters, "keyword");
                int pageNum = number(parameters, "pageNum", 1);
                int pageSize = number(parameters, "pageSize", 10);
                int available = number(parameters, "available", -1);
                int isPicture = number(parameters, "isPicture", -1);
                ok(exchange, store.goods(keyword, pageNum, pageSize, available, isPicture));
            }
            case "GET /cloud/sku/contain-no-available" -> {
                String keyword = text(parameters, "keyword");
                int pageNum = number(parameters, "pageNum", 1);
                int pageSize = number(parameters, "pageSize", 10);
                int available = number(parameters, "available", -1);
                ok(exchange, store.goods(keyword, pageNum, pageSize, available, -1));
            }
            case "GET /cloud/sku/inventory-mapping" -> {
                String keyword = text(parameters, "skuKeyword");
                int pageNum = number(parameters, "pageNum", 1);
                int pageSize = number(parameters, "pageSize", 10);
                ok(exchange, store.inventory(keyword, pageNum, pageSize));
            }
            case "GET /cloud/users/search" -> {
                String keyword = text(parameters, "keyWord");
                int pageNum = number(parameters, "pageNum", 1);
                int pageSize = number(parameters, "pageSize", 10);
                ok(exchange, store.customers(keyword, pageNum, pageSize));
            }
            case "GET /cloud/sku/user-level" -> ok(exchange, store.levels());
            case "GET /cloud/sku/batch-update-price" -> {
                String keyword = text(parameters, "keyword");
                int pageNum = number(parameters, "pageNum", 1);
                int pageSize = number(parameters, "pageSize", 20);
                int available = number(parameters, "available", -1);
                ok(exchange, store.priceList(keyword, pageNum, pageSize, available));
            }
            case "POST /cloud/sku/batch-update-price" -> ok(exchange, store.updatePrices(json(exchange).getAsJsonArray()));
            case "POST /cloud/sku/update-picture" -> ok(exchange, store.updatePicture(json(exchange).getAsJsonObject()));
            case "GET /cloud/api/access-record/dot" -> {
                String link = text(parameters, "link");
                String urlType = text(parameters, "urlType");
                ok(exchange, store.visit(session, link, urlType));
            }
            case "GET /mall/qiniu/token" -> ok(exchange, store.uploadToken(session, base));
            case "GET /cloud/api/qr/createQrcode" -> {
                int width = number(parameters, "width", 400);
                int height = number(parameters, "height", 400);
                ok(exchange, Media.qrBase64(parameters.get("codeUrl"), width, height));
            }
            case "GET /cloud/api/qr/popularizeMall" -> {
                JsonObject merchant = store.merchantOf(session);
                qr(exchange, base + "/h5/mall?merchantCode=" + Store.text(merchant, "code"), Store.text(merchant, "region"));
            }
            case "GET /cloud/api/qr/popularizeApp" -> {
                JsonObject merchant = store.merchantOf(session);
                Object downloadUrl = store.version(parameters.get("appName"), parameters.get("platformName"), base).get("downloadUrl");
                qr(exchange, downloadUrl + "?merchantCode=" + Store.text(merchant, "code"), Store.text(merchant, "region"));
            }
            default -> send(exchange, 404, fields("code", 404, "msg", "接口不存在: " + method + " " + path, "data", null));
        }
    }

    /** A plain page naming the H5 page asked for and its query, standing in for the web pages. */
    private static void webPage(HttpExchange exchange, String page) throws IOException {
        String title = escape(page);
        String query = escape(Objects.toString(exchange.getRequestURI().getQuery(), ""));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + query + "</p></body></html>";
        raw(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private void qr(HttpExchange exchange, String url, String region) throws IOException {
        ok(exchange, fields("codeImgUrl", url, "regionName", region, "pngBase64", Media.qrBase64(url, 400, 400)));
    }

    /** The storage service's upload: a bare {hash, key} answer, the file then served under /files/. */
    private void upload(HttpExchange exchange, String token) throws IOException {
        if (!store.uploadAllowed(token)) {
            send(exchange, 401, fields("error", "invalid upload token"));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Media.Part part = Media.part(body, exchange.getRequestHeaders().getFirst("Content-Type"), "file");
        if (part == null) {
            send(exchange, 400, fields("error", "file is required"));
            return;
        }
        String hash = Media.sha1(part.data());
        store.putFile(hash, part);
        send(exchange, 200, fields("hash", hash, "key", hash));
    }

    private static JsonElement json(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            throw new Store.Fail("请求体不是合法的JSON");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> parameters = new HashMap<>();
        if (raw == null) {
            return parameters;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            } else if (!pair.isEmpty()) {
                parameters.put(decode(pair), "");
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The parameter's value, "" when it is missing. */
    private static String text(Map<String, String> parameters, String name) {
        return parameters.getOrDefault(name, "");
    }

    /** The parameter as a number, the fallback when it is missing or empty. */
    private static int number(Map<String, String> parameters, String name, int fallback) {
        String value = parameters.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Store.Fail("参数错误: " + name + "=" + value);
        }
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        send(exchange, 200, fields("code", 200, "msg", "success", "data", data));
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        raw(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void raw(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
