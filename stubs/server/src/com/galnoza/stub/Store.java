// Stands in for the app's backend: the in-memory store loaded from seed.json and what each endpoint computes from it.
package com.galnoza.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    static final class Session {
        final String token;
        final JsonObject account;
        JsonObject merchant;
        String pushMsgId;
        Session(String token, JsonObject account) { this.token = token; this.account = account; }
    }

    private final JsonObject seed;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> uploadTokens = new HashMap<>();
    private final Map<String, Media.Part> files = new HashMap<>();
    private final List<Map<String, Object>> visits = new ArrayList<>();
    private final long started = System.currentTimeMillis() / 1000;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonObject g : all("goods")) if (!g.has("modified")) g.addProperty("modified", now());
    }

    // ---- accounts and merchants

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized Map<String, Object> login(JsonObject body) {
        JsonObject a = find("accounts", "account", s(body, "account"));
        if (a == null) throw new Fail("账号不存在");
        if (!s(a, "password").equalsIgnoreCase(s(body, "password"))) throw new Fail("密码错误");
        int type = i(body, "loginType");
        if (i(a, "loginType") != type) throw new Fail(type == 2 ? "该账号不是管理员账号" : "管理员账号请切换到管理员登录");
        Session se = new Session(UUID.randomUUID().toString().replace("-", ""), a);
        se.pushMsgId = s(body, "pushMsgId");
        if (type == 1) se.merchant = find("merchants", "code", a.getAsJsonArray("merchants").get(0).getAsString());
        sessions.put(se.token, se);
        JsonObject m = se.merchant;
        return map("merchantId", m == null ? 0 : i(m, "id"), "merchantCode", m == null ? null : s(m, "code"),
                "merchantName", m == null ? null : s(m, "name"), "merchantStall", m == null ? null : s(m, "stall"),
                "employeeCode", s(a, "employeeCode"), "employeeName", s(a, "name"), "employeeTel", s(a, "account"),
                "loginType", type, "appUserCode", s(a, "userCode"), "cloudToken", null, "token", se.token);
    }

    synchronized String logout(Session se) {
        sessions.remove(se.token);
        uploadTokens.values().removeIf(se.token::equals);
        return "退出成功";
    }

    synchronized String changePwd(Session se, JsonObject body) {
        String p1 = s(body, "password1"), p2 = s(body, "password2");
        if (p1.isEmpty()) throw new Fail("密码不能为空");
        if (!p1.equals(p2)) throw new Fail("两次输入的密码不一致");
        se.account.addProperty("password", p1);
        return "修改成功";
    }

    synchronized List<Map<String, Object>> shopList(Session se) {
        Map<String, List<Object>> byOrg = new LinkedHashMap<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement c : se.account.getAsJsonArray("merchants")) {
            JsonObject m = find("merchants", "code", c.getAsString());
            byOrg.computeIfAbsent(s(m, "orgId"), k -> {
                List<Object> shops = new ArrayList<>();
                out.add(map("orgid", k, "orgname", s(m, "orgName"), "merchantDTOList", shops));
                return shops;
            }).add(map("code", s(m, "code"), "stall", s(m, "stall"), "name", s(m, "name"), "bdOrgInfoId", s(m, "orgId"),
                    "isSelected", m == se.merchant));
        }
        return out;
    }

    synchronized Map<String, Object> switchMerchant(Session se, String code, String pushMsgId) {
        boolean allowed = false;
        for (JsonElement c : se.account.getAsJsonArray("merchants")) allowed |= c.getAsString().equals(code);
        if (!allowed) throw new Fail("门店不存在或无权限: " + code);
        se.merchant = find("merchants", "code", code);
        se.pushMsgId = pushMsgId;
        JsonObject a = se.account;
        return map("merchantCode", code, "merchantName", s(se.merchant, "name"), "merchantStall", s(se.merchant, "stall"),
                "employeeCode", s(a, "employeeCode"), "employeeName", s(a, "name"), "employeeTel", s(a, "account"),
                "loginType", i(a, "loginType"));
    }

    JsonObject merchantOf(Session se) {
        if (se.merchant == null) throw new Fail("请先选择门店");
        return se.merchant;
    }

    // ---- menus and home figures

    synchronized List<Map<String, Object>> menus(String page, String base) {
        JsonArray groups = seed.getAsJsonObject("menus").getAsJsonArray(page);
        if (groups == null) throw new Fail("菜单不存在: " + page);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : groups) {
            List<Object> items = new ArrayList<>();
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("groupList")) {
                JsonObject m = x.getAsJsonObject();
                boolean h5 = s(m, "type").equals("H5");
                items.add(map("name", s(m, "name"), "urlTypeCode", h5 ? "1" : "2", "urlTypeName", s(m, "type"),
                        "url", h5 ? base + s(m, "url") : s(m, "url"), "icon", base + s(m, "icon")));
            }
            out.add(map("groupTypeName", s(e.getAsJsonObject(), "groupTypeName"), "groupList", items));
        }
        return out;
    }

    synchronized Map<String, Object> home(String stall, int dataType, String base) {
        if (find("merchants", "stall", stall) == null) throw new Fail("档口不存在: " + stall);
        JsonObject bySt = seed.getAsJsonObject("sales").getAsJsonObject(stall);
        JsonObject f = bySt == null ? null : bySt.getAsJsonObject(String.valueOf(dataType));
        String u = base + "/h5/report?dangkou=" + enc(stall) + "&dataType=" + dataType;
        JsonObject un = seed.getAsJsonObject("unsalable");
        int soon = i(un, "soonDays"), already = i(un, "alreadyDays");
        double[] soonF = unsalable(g -> i(g, "idleDays") >= soon && i(g, "idleDays") < already);
        double[] alreadyF = unsalable(g -> i(g, "idleDays") >= already);
        List<Map<String, Object>> todo = new ArrayList<>();
        for (JsonObject t : all("todo")) {
            String kind = s(t, "kind");
            Predicate<JsonObject> p = switch (kind) {
                case "noPicture" -> g -> !hasPicture(g);
                case "belowCost" -> g -> d(g, "price") < d(g, "cost");
                case "offSale" -> g -> i(g, "available") == 0;
                default -> g -> i(g, "stock") - i(g, "locked") < i(seed, "lowStock");
            };
            long n = all("goods").stream().filter(p).count();
            todo.add(map("dangkou", stall, "num", String.valueOf(n), "msg", s(t, "msg"),
                    "url", base + "/h5/todo?kind=" + kind + "&dangkou=" + enc(stall), "sort", i(t, "sort"), "state", n > 0 ? 1 : 0));
        }
        todo.sort(Comparator.comparingInt(t -> (Integer) t.get("sort")));
        String uu = base + "/h5/unsalable?dangkou=" + enc(stall) + "&item=";
        return map("todaySaleHomeTopModel", model(f, "todaySale", u), "todayPostHomeTopModel", model(f, "todayPost", u),
                "monthPostHomeTopModel", model(f, "monthPost", u),
                "unsalableAlreadyNum", alreadyF[0], "unsalableAlreadyWeight", alreadyF[1],
                "unsalableSoonNum", soonF[0], "unsalableSoonWeight", soonF[1],
                "unsalableAlreadyNumUrl", uu + "alreadyNum", "unsalableAlreadyWeightUrl", uu + "alreadyWeight",
                "unsalableSoonNumUrl", uu + "soonNum", "unsalableSoonWeightUrl", uu + "soonWeight", "unsalableConfigList", todo);
    }

    private double[] unsalable(Predicate<JsonObject> p) {
        double[] r = new double[2];
        for (JsonObject g : all("goods")) if (p.test(g)) { r[0]++; r[1] += i(g, "stock") * d(g, "weight"); }
        r[1] = r2(r[1]);
        return r;
    }

    private static Map<String, Object> model(JsonObject f, String name, String url) {
        if (f == null || !f.has(name)) return null;
        JsonObject m = f.getAsJsonObject(name);
        double sale = d(m, "saleAmount"), profit = d(m, "profit");
        int orders = i(m, "orderNum"), customers = i(m, "customers");
        double rate = sale == 0 ? 0 : r2(profit / sale * 100);
        String u = url + "&model=" + name + "&item=";
        String orderNum = m.has("target") ? r2(sale / d(m, "target") * 100) + "%" : String.valueOf(orders);
        return map("customerNewNum", i(m, "customerNewNum"), "customerNewNumUrl", u + "customerNewNum",
                "customerUnitPrice", customers == 0 ? 0 : r2(sale / customers), "customerUnitPriceUrl", u + "customerUnitPrice",
                "orderNum", orderNum, "orderNumUrl", u + "orderNum", "orderUnitPrice", orders == 0 ? 0 : r2(sale / orders),
                "profit", profit, "profitUrl", u + "profit", "profitRate", rate, "profitRateText", rate + "%",
                "profitRateUrl", u + "profitRate", "saleAmount", sale, "saleAmountUrl", u + "saleAmount");
    }

    // ---- goods, inventory, customers, levels, prices

    synchronized Map<String, Object> goods(String keyword, int pageNum, int pageSize, int available, int isPicture) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject g : matching(keyword, available)) {
            if (isPicture == 1 && !hasPicture(g) || isPicture == 0 && hasPicture(g)) continue;
            rows.add(map("standard", s(g, "spec"), "mainUnit", s(g, "unit"), "brandName", s(g, "brand"), "specDesc", s(g, "spec"),
                    "spuName", s(g, "name"), "spuId", s(g, "spuId"), "code", s(g, "code"), "availableStock", i(g, "stock") - i(g, "locked"),
                    "available", s(g, "available"), "goodsStandardName", standardName(g), "auxiliaryUnit", s(g, "auxUnit"),
                    "salesPromotionTitle", s(g, "promo"), "isDeleted", "0", "memoryHelpCode", s(g, "helpCode"),
                    "price", (int) Math.round(d(g, "price") * 100), "nonStandard", i(g, "nonStandard"), "id", s(g, "id"),
                    "orderUnit", s(g, "unit"), "goodsName", s(g, "name"), "unitRatio", d(g, "unitRatio"), "skuSaleContext", s(g, "category"),
                    "isAlbum", s(g, "album"), "isThumbnail", s(g, "spuGif")));
        }
        return page(rows, pageNum, pageSize);
    }

    synchronized Map<String, Object> inventory(String keyword, int pageNum, int pageSize) {
        List<Object> rows = new ArrayList<>();
        String k = keyword.toLowerCase();
        for (JsonObject g : all("goods")) {
            if (!(s(g, "invName") + "\n" + s(g, "invCode") + "\n" + standardName(g) + "\n" + s(g, "code")).toLowerCase().contains(k)) continue;
            List<String> skus = new ArrayList<>();
            for (JsonObject o : all("goods")) if (s(o, "invCode").equals(s(g, "invCode"))) skus.add(s(o, "code"));
            rows.add(map("auxiliaryUnitName", s(g, "auxUnit"), "available", i(g, "available"), "brandId", s(g, "brand"),
                    "brandName", s(g, "brand"), "goodsStandardName", standardName(g), "inventory", String.valueOf(i(g, "stock")),
                    "inventoryBrandName", s(g, "brand"), "inventoryCode", s(g, "invCode"), "inventoryHsl", s(g, "unitRatio"),
                    "inventoryMaxPackUnitName", s(g, "unit"), "inventoryName", s(g, "invName"), "inventorySpec", s(g, "spec"),
                    "inventoryStordocName", s(g, "warehouse"), "mainUnitName", s(g, "unit"), "mappedCount", String.valueOf(skus.size()),
                    "nonStandard", i(g, "nonStandard"), "skuCode", s(g, "code"), "skuId", s(g, "id"), "skuList", skus,
                    "skuName", s(g, "name"), "skuSalesPromotionTitle", s(g, "promo"), "skuSpecDesc", s(g, "spec"),
                    "spuCode", s(g, "spuId"), "spuId", s(g, "spuId"), "statisticalRatio", 1, "statisticalUnit", s(g, "auxUnit"),
                    "storageProperty", 1, "storeId", "1", "tenantId", "1", "tenantName", s(g, "warehouse"),
                    "unitRatio", (int) Math.round(d(g, "unitRatio"))));
        }
        return page(rows, pageNum, pageSize);
    }

    synchronized Map<String, Object> customers(String keyword, int pageNum, int pageSize) {
        List<Object> rows = new ArrayList<>();
        String k = keyword.toLowerCase();
        for (JsonObject c : all("customers")) {
            if (!(s(c, "name") + "\n" + s(c, "code") + "\n" + s(c, "tel")).toLowerCase().contains(k)) continue;
            JsonObject lv = find("levels", "id", s(c, "levelId"));
            rows.add(map("avatar", "", "balanceFee", s(c, "balance"), "catId", "", "catName", "", "channelName", s(c, "channel"),
                    "channelSid", "", "code", s(c, "code"), "create", s(c, "created"), "extValues", new JsonObject(), "id", s(c, "id"),
                    "isSync", 1, "levelId", s(c, "levelId"), "levelName", lv == null ? "" : s(lv, "levelName"), "name", s(c, "name"),
                    "productLineName", "", "productLineSid", "", "remark", "", "saleman", s(c, "saleman"), "source", s(c, "channel"),
                    "storeCode", "", "tel", s(c, "tel"), "token", "", "type", "1"));
        }
        return page(rows, pageNum, pageSize);
    }

    synchronized List<Map<String, Object>> levels(String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject l : all("levels"))
            out.add(map("id", s(l, "id"), "level", s(l, "level"), "levelName", s(l, "levelName"), "platformLevelId", s(l, "id"),
                    "iconUrl", base + "/icon/level-" + s(l, "level") + ".png", "tenantId", "1", "storeId", "1",
                    "deleted", 0, "locked", 0, "status", 1, "defaultLevel", s(l, "level").equals("1") ? 1 : 0));
        return out;
    }

    synchronized Map<String, Object> priceList(String keyword, int pageNum, int pageSize, int available) {
        List<Object> rows = new ArrayList<>();
        List<JsonObject> levels = all("levels");
        for (JsonObject g : matching(keyword, available)) {
            List<Object> prefs = new ArrayList<>();
            JsonArray pa = g.getAsJsonArray("pref");
            for (int n = 0; n < levels.size(); n++) {
                double p = n < pa.size() ? pa.get(n).getAsDouble() : 0;
                prefs.add(map("deleted", 0, "id", s(g, "id") + "-" + s(levels.get(n), "id"), "preferential", 1, "preferentialPrice", p,
                        "preferentialPriceNew", money(p), "preferentialType", 1, "status", 1, "tenantGoodsId", s(g, "id"),
                        "tenantId", "1", "userLevelId", s(levels.get(n), "id")));
            }
            rows.add(map("album", s(g, "album"), "available", i(g, "available"), "availableStock", i(g, "stock") - i(g, "locked"),
                    "brandAndSpuName", s(g, "brand") + s(g, "name"), "brandCode", s(g, "brand"), "brandId", s(g, "brand"),
                    "brandName", s(g, "brand"), "categoryCode", s(g, "category"), "categoryId", s(g, "category"),
                    "categoryName", s(g, "category"), "code", s(g, "code"), "creator", "system", "deputyUnit", s(g, "auxUnit"),
                    "gmtModified", s(g, "modified"), "goodsStandardName", standardName(g), "goodsType", 1, "id", s(g, "id"),
                    "inventory", String.valueOf(i(g, "stock")), "isDeleted", 0, "labelIds", new ArrayList<>(),
                    "lockedStock", i(g, "locked"), "memoryHelpCode", s(g, "helpCode"), "minSaleNum", 1, "name", s(g, "name"),
                    "nonStandard", i(g, "nonStandard"), "notificationNum", 0, "orderUnit", 1, "overallSaleNum", 0,
                    "preferentialList", prefs, "price", d(g, "price"), "priceNew", money(d(g, "price")), "primaryUnit", s(g, "unit"),
                    "publicId", s(g, "id"), "purchaseInList", List.of(map("costPrice", d(g, "cost"), "createTime", (int) started)),
                    "salesPromotionTitle", s(g, "promo"), "shelvesStock", i(g, "stock") - i(g, "locked"), "showApp", 1,
                    "skuSaleContext", s(g, "category"), "specDesc", s(g, "spec"), "spuCode", s(g, "spuId"), "spuId", s(g, "spuId"),
                    "stockCostPrice", d(g, "cost"), "stockUnit", 1, "storageProperty", 1, "storeId", 1, "taxRate", 0,
                    "tenantId", 1, "tenantSkuCode", s(g, "code"), "unitRatio", d(g, "unitRatio")));
        }
        Map<String, Object> p = page(rows, pageNum, pageSize);
        return map("hasNextPage", p.get("hasNextPage"), "pageSize", p.get("pageSize"), "list", p.get("list"));
    }

    synchronized String updatePrices(JsonArray items) {
        List<JsonObject> levels = all("levels");
        for (JsonElement e : items)
            if (find("goods", "id", s(e.getAsJsonObject(), "id")) == null) throw new Fail("商品不存在: " + s(e.getAsJsonObject(), "id"));
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject(), g = find("goods", "id", s(o, "id"));
            g.addProperty("price", d(o, "price"));
            JsonArray pa = g.getAsJsonArray("pref");
            if (o.has("preferentialList")) for (JsonElement pe : o.getAsJsonArray("preferentialList")) {
                JsonObject p = pe.getAsJsonObject();
                for (int n = 0; n < levels.size() && n < pa.size(); n++)
                    if (s(levels.get(n), "id").equals(s(p, "userLevelId"))) pa.set(n, p.get("preferentialPrice"));
            }
            g.addProperty("modified", now());
        }
        return String.valueOf(items.size());
    }

    synchronized String updatePicture(JsonObject body) {
        int n = 0;
        for (JsonObject g : all("goods")) {
            if (!s(g, "spuId").equals(s(body, "spuId"))) continue;
            g.addProperty("spuGif", s(body, "spuGif"));
            g.addProperty("album", s(body, "spuAlbumStr"));
            n++;
        }
        if (n == 0) throw new Fail("商品不存在: " + s(body, "spuId"));
        return String.valueOf(n);
    }

    // ---- visits, versions, uploads

    synchronized String visit(Session se, String link, String urlType) {
        visits.add(map("link", link, "urlType", urlType, "token", se.token, "time", now()));
        return String.valueOf(visits.size());
    }

    synchronized List<Map<String, Object>> visits() { return new ArrayList<>(visits); }

    synchronized Map<String, Object> version(String appName, String platformName, String base) {
        for (JsonObject v : all("versions"))
            if (s(v, "appName").equals(appName) && s(v, "platformName").equalsIgnoreCase(platformName))
                return map("latestVersion", s(v, "latestVersion"), "versionDesc", s(v, "versionDesc"),
                        "downloadUrl", base + "/download/" + s(v, "fileName"), "mustUpgrade", v.get("mustUpgrade").getAsBoolean(),
                        "appSize", download(s(v, "fileName")).data().length / 1048576.0,
                        "platformName", s(v, "platformName"));
        throw new Fail("未找到版本信息: " + appName + "/" + platformName);
    }

    /** The small package served as the download of a version. */
    synchronized Media.Part download(String fileName) {
        JsonObject v = find("versions", "fileName", fileName);
        return v == null ? null : new Media.Part("application/vnd.android.package-archive",
                ("galnoza " + s(v, "appName") + " " + s(v, "latestVersion") + " (stand-in package)\n").getBytes(StandardCharsets.UTF_8));
    }

    synchronized Map<String, Object> uploadToken(Session se, String base) {
        String t = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(t, se.token);
        return map("domain", base + "/files/", "token", t);
    }

    synchronized boolean uploadAllowed(String token) {
        return token != null && uploadTokens.containsKey(token);
    }

    synchronized void putFile(String hash, Media.Part part) { files.put(hash, part); }

    synchronized Media.Part file(String hash) { return files.get(hash); }

    // ---- helpers

    private List<JsonObject> matching(String keyword, int available) {
        List<JsonObject> out = new ArrayList<>();
        String k = keyword.toLowerCase();
        for (JsonObject g : all("goods"))
            if ((available == -1 || i(g, "available") == available)
                    && (standardName(g) + "\n" + s(g, "code") + "\n" + s(g, "helpCode")).toLowerCase().contains(k)) out.add(g);
        return out;
    }

    private static boolean hasPicture(JsonObject g) { return !s(g, "spuGif").isEmpty() || !s(g, "album").isEmpty(); }

    private static String standardName(JsonObject g) { return s(g, "name") + " " + s(g, "spec"); }

    static Map<String, Object> page(List<Object> all, int pageNum, int pageSize) {
        if (pageSize < 1) throw new Fail("pageSize 必须大于0");
        pageNum = Math.max(pageNum, 1);
        int total = all.size(), pages = (total + pageSize - 1) / pageSize;
        int from = Math.min((pageNum - 1) * pageSize, total), to = Math.min(from + pageSize, total);
        int first = pages == 0 ? 0 : Math.max(1, Math.min(pageNum - 4, pages - 7)), last = pages == 0 ? 0 : Math.min(pages, first + 7);
        return map("endRow", to > from ? to : 0, "hasNextPage", pageNum < pages, "hasPreviousPage", pageNum > 1,
                "isFirstPage", pageNum == 1, "isLastPage", pageNum >= pages, "navigateFirstPage", first, "navigateLastPage", last,
                "navigatePages", 8, "nextPage", pageNum < pages ? pageNum + 1 : 0, "pageNum", pageNum, "pageSize", pageSize,
                "pages", pages, "prePage", pageNum > 1 ? pageNum - 1 : 0, "size", to - from, "startRow", to > from ? from + 1 : 0,
                "total", total, "list", new ArrayList<>(all.subList(from, to)));
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject o : all(key)) if (s(o, field).equals(value)) return o;
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < kv.length; n += 2) m.put((String) kv[n], kv[n + 1]);
        return m;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static double r2(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    private static String money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    private static String enc(String v) { return URLEncoder.encode(v, StandardCharsets.UTF_8); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
}
