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

/**
 * Keeps the seed JSON in memory, together with sessions, upload tokens, stored files and recorded
 * visits, and computes every endpoint's answer from them. Login checks the account, password and
 * login type, then stores a session under a random token. A login of type 1 selects the account's
 * first merchant, and switchMerchant accepts only codes in the account's own list. Later calls
 * pass that session, and merchantOf fails until a merchant is selected. Goods lists filter by a
 * lowercase keyword and by availability, where -1 matches any value, and page() slices the rows
 * into page-navigation fields. Writes change the seed objects in place: updatePrices checks every
 * id before it changes anything, and logout also drops the upload tokens issued to that session.
 * Errors are raised as Fail, which carries the message.
 */
final class Store {
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Session {
        final String token;
        final JsonObject account;
        JsonObject merchant;

        Session(String token, JsonObject account) {
            this.token = token;
            this.account = account;
        }
    }

    private final JsonObject seed;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> uploadTokens = new HashMap<>();
    private final Map<String, Media.Part> files = new HashMap<>();
    private final List<Map<String, Object>> visits = new ArrayList<>();

    Store(JsonObject seed) {
        this.seed = seed;
    }

    // ---- accounts and merchants

    synchronized Session session(String token) {
        if (token == null) {
            return null;
        }
        return sessions.get(token);
    }

    synchronized Map<String, Object> login(JsonObject body) {
        JsonObject account = find("accounts", "account", text(body, "account"));
        if (account == null) {
            throw new Fail("账号不存在");
        }
        if (!text(account, "password").equalsIgnoreCase(text(body, "password"))) {
            throw new Fail("密码错误");
        }
        int loginType = integer(body, "loginType");
        if (integer(account, "loginType") != loginType) {
            throw new Fail(loginType == 2 ? "该账号不是管理员账号" : "管理员账号请切换到管理员登录");
        }
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), account);
        if (loginType == 1) {
            session.merchant = find("merchants", "code", account.getAsJsonArray("merchants").get(0).getAsString());
        }
        sessions.put(session.token, session);
        JsonObject merchant = session.merchant;
        return fields("merchantId", merchant == null ? 0 : integer(merchant, "id"),
                "merchantCode", merchant == null ? null : text(merchant, "code"),
                "merchantName", merchant == null ? null : text(merchant, "name"),
                "merchantStall", merchant == null ? null : text(merchant, "stall"),
                "employeeCode", text(account, "employeeCode"),
                "employeeName", text(account, "name"),
                "employeeTel", text(account, "account"),
                "loginType", loginType,
                "appUserCode", text(account, "userCode"),
                "cloudToken", null,
                "token", session.token);
    }

    synchronized String logout(Session session) {
        sessions.remove(session.token);
        uploadTokens.values().removeIf(session.token::equals);
        return "退出成功";
    }

    synchronized String changePassword(Session session, JsonObject body) {
        String password = text(body, "password1");
        String repeated = text(body, "password2");
        if (password.isEmpty()) {
            throw new Fail("密码不能为空");
        }
        if (!password.equals(repeated)) {
            throw new Fail("两次输入的密码不一致");
        }
        session.account.addProperty("password", password);
        return "修改成功";
    }

    /** The account's shops grouped by organisation; which shop is selected is left to the app. */
    synchronized List<Map<String, Object>> shopList(Session session) {
        Map<String, List<Object>> shopsByOrganisation = new LinkedHashMap<>();
        List<Map<String, Object>> groups = new ArrayList<>();
        for (JsonElement code : session.account.getAsJsonArray("merchants")) {
            JsonObject merchant = find("merchants", "code", code.getAsString());
            List<Object> shops = shopsByOrganisation.get(text(merchant, "orgId"));
            if (shops == null) {
                shops = new ArrayList<>();
                shopsByOrganisation.put(text(merchant, "orgId"), shops);
                groups.add(fields("orgid", text(merchant, "orgId"),
                        "orgname", text(merchant, "orgName"),
                        "merchantDTOList", shops));
            }
            shops.add(fields("code", text(merchant, "code"),
                    "stall", text(merchant, "stall"),
                    "name", text(merchant, "name"),
                    "bdOrgInfoId", text(merchant, "orgId")));
        }
        return groups;
    }

    synchronized Map<String, Object> switchMerchant(Session session, String code) {
        boolean allowed = false;
        for (JsonElement own : session.account.getAsJsonArray("merchants")) {
            if (own.getAsString().equals(code)) {
                allowed = true;
            }
        }
        if (!allowed) {
            throw new Fail("门店不存在或无权限: " + code);
        }
        session.merchant = find("merchants", "code", code);
        JsonObject account = session.account;
        return fields("merchantCode", code,
                "merchantName", text(session.merchant, "name"),
                "merchantStall", text(session.merchant, "stall"),
                "employeeCode", text(account, "employeeCode"),
                "employeeName", text(account, "name"),
                "employeeTel", text(account, "account"),
                "loginType", integer(account, "loginType"));
    }

    JsonObject merchantOf(Session session) {
        if (session.merchant == null) {
            throw new Fail("请先选择门店");
        }
        return session.merchant;
    }

    // ---- menus and home figures

    synchronized List<Map<String, Object>> menus(String page, String base) {
        JsonArray groups = seed.getAsJsonObject("menus").getAsJsonArray(page);
        if (groups == null) {
            throw new Fail("菜单不存在: " + page);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement group : groups) {
            List<Object> items = new ArrayList<>();
            for (JsonElement element : group.getAsJsonObject().getAsJsonArray("groupList")) {
                JsonObject menu = element.getAsJsonObject();
                boolean web = text(menu, "type").equals("H5");
                items.add(fields("name", text(menu, "name"),
                        "urlTypeCode", web ? "1" : "2",
                        "urlTypeName", text(menu, "type"),
                        "url", web ? base + text(menu, "url") : text(menu, "url"),
                        "icon", base + text(menu, "icon")));
            }
            out.add(fields("groupTypeName", text(group.getAsJsonObject(), "groupTypeName"), "groupList", items));
        }
        return out;
    }

    synchronized Map<String, Object> home(String stall, int dataType, String base) {
        if (find("merchants", "stall", stall) == null) {
            throw new Fail("档口不存在: " + stall);
        }
        JsonObject salesOfStall = seed.getAsJsonObject("sales").getAsJsonObject(stall);
        JsonObject figures = salesOfStall == null ? null : salesOfStall.getAsJsonObject(String.valueOf(dataType));
        String reportUrl = base + "/h5/report?dangkou=" + urlEncode(stall) + "&dataType=" + dataType;
        JsonObject unsalableDays = seed.getAsJsonObject("unsalable");
        int soonDays = integer(unsalableDays, "soonDays");
        int alreadyDays = integer(unsalableDays, "alreadyDays");
        double[] soon = unsalable(goods -> integer(goods, "idleDays") >= soonDays && integer(goods, "idleDays") < alreadyDays);
        double[] already = unsalable(goods -> integer(goods, "idleDays") >= alreadyDays);
        List<Map<String, Object>> todos = new ArrayList<>();
        for (JsonObject todo : all("todo")) {
            String kind = text(todo, "kind");
            Predicate<JsonObject> counted = switch (kind) {
                case "noPicture" -> goods -> !hasPicture(goods);
                case "belowCost" -> goods -> decimal(goods, "price") < decimal(goods, "cost");
                case "offSale" -> goods -> integer(goods, "available") == 0;
                default -> goods -> integer(goods, "stock") - integer(goods, "locked") < integer(seed, "lowStock");
            };
            long count = all("goods").stream().filter(counted).count();
            todos.add(fields("dangkou", stall,
                    "num", String.valueOf(count),
                    "msg", text(todo, "msg"),
                    "url", base + "/h5/todo?kind=" + kind + "&dangkou=" + urlEncode(stall),
                    "sort", integer(todo, "sort"),
                    "state", count > 0 ? 1 : 0));
        }
        todos.sort(Comparator.comparingInt(todo -> (Integer) todo.get("sort")));
        String unsalableUrl = base + "/h5/unsalable?dangkou=" + urlEncode(stall) + "&item=";
        return fields("todaySaleHomeTopModel", topModel(figures, "todaySale", reportUrl),
                "todayPostHomeTopModel", topModel(figures, "todayPost", reportUrl),
                "monthPostHomeTopModel", topModel(figures, "monthPost", reportUrl),
                "unsalableAlreadyNum", already[0],
                "unsalableAlreadyWeight", already[1],
                "unsalableSoonNum", soon[0],
                "unsalableSoonWeight", soon[1],
                "unsalableAlreadyNumUrl", unsalableUrl + "alreadyNum",
                "unsalableAlreadyWeightUrl", unsalableUrl + "alreadyWeight",
                "unsalableSoonNumUrl", unsalableUrl + "soonNum",
                "unsalableSoonWeightUrl", unsalableUrl + "soonWeight",
                "unsalableConfigList", todos);
    }

    /** How many goods match, and their stock's total weight. */
    private double[] unsalable(Predicate<JsonObject> matches) {
        double[] countAndWeight = new double[2];
        for (JsonObject goods : all("goods")) {
            if (matches.test(goods)) {
                countAndWeight[0]++;
                countAndWeight[1] += integer(goods, "stock") * decimal(goods, "weight");
            }
        }
        countAndWeight[1] = rounded(countAndWeight[1]);
        return countAndWeight;
    }

    private static Map<String, Object> topModel(JsonObject figures, String name, String reportUrl) {
        if (figures == null || !figures.has(name)) {
            return null;
        }
        JsonObject model = figures.getAsJsonObject(name);
        double sale = decimal(model, "saleAmount");
        double profit = decimal(model, "profit");
        int orders = integer(model, "orderNum");
        int customers = integer(model, "customers");
        double rate = sale == 0 ? 0 : rounded(profit / sale * 100);
        String itemUrl = reportUrl + "&model=" + name + "&item=";
        String orderNum = model.has("target") ? rounded(sale / decimal(model, "target") * 100) + "%" : String.valueOf(orders);
        return fields("customerNewNum", integer(model, "customerNewNum"),
                "customerNewNumUrl", itemUrl + "customerNewNum",
                "customerUnitPrice", customers == 0 ? 0 : rounded(sale / customers),
                "customerUnitPriceUrl", itemUrl + "customerUnitPrice",
                "orderNum", orderNum,
                "orderNumUrl", itemUrl + "orderNum",
                "orderUnitPrice", orders == 0 ? 0 : rounded(sale / orders),
                "profit", profit,
                "profitUrl", itemUrl + "profit",
                "profitRate", rate,
                "profitRateText", rate + "%",
                "profitRateUrl", itemUrl + "profitRate",
                "saleAmount", sale,
                "saleAmountUrl", itemUrl + "saleAmount");
    }

    // ---- goods, inventory, customers, levels, prices

    synchronized Map<String, Object> goods(String keyword, int pageNum, int pageSize, int available, int isPicture) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject goods : matching(keyword, available)) {
            if (isPicture == 1 && !hasPicture(goods) || isPicture == 0 && hasPicture(goods)) {
                continue;
            }
            rows.add(fields("standard", text(goods, "spec"),
                    "mainUnit", text(goods, "unit"),
                    "brandName", text(goods, "brand"),
                    "specDesc", text(goods, "spec"),
                    "spuName", text(goods, "name"),
                    "spuId", text(goods, "spuId"),
                    "code", text(goods, "code"),
                    "availableStock", integer(goods, "stock") - integer(goods, "locked"),
                    "available", text(goods, "available"),
                    "goodsStandardName", standardName(goods),
                    "auxiliaryUnit", text(goods, "auxUnit"),
                    "salesPromotionTitle", text(goods, "promo"),
                    "isDeleted", "0",
                    "memoryHelpCode", text(goods, "helpCode"),
                    "price", (int) Math.round(decimal(goods, "price") * 100),
                    "nonStandard", integer(goods, "nonStandard"),
                    "id", text(goods, "id"),
                    "orderUnit", text(goods, "unit"),
                    "goodsName", text(goods, "name"),
                    "unitRatio", decimal(goods, "unitRatio"),
                    "skuSaleContext", text(goods, "category"),
                    "isAlbum", text(goods, "album"),
                    "isThumbnail", text(goods, "spuGif")));
        }
        return page(rows, pageNum, pageSize);
    }

    /** Stock lines whose name or codes hold the keyword; the app shows the name and picks the goods id. */
    synchronized Map<String, Object> inventory(String keyword, int pageNum, int pageSize) {
        List<Object> rows = new ArrayList<>();
        String lowerKeyword = keyword.toLowerCase();
        for (JsonObject goods : all("goods")) {
            String searched = text(goods, "invName") + "\n" + text(goods, "invCode") + "\n" + standardName(goods) + "\n" + text(goods, "code");
            if (searched.toLowerCase().contains(lowerKeyword)) {
                rows.add(fields("inventoryName", text(goods, "invName"), "skuId", text(goods, "id")));
            }
        }
        return page(rows, pageNum, pageSize);
    }

    /** Customers whose name, code or phone holds the keyword. */
    synchronized Map<String, Object> customers(String keyword, int pageNum, int pageSize) {
        List<Object> rows = new ArrayList<>();
        String lowerKeyword = keyword.toLowerCase();
        for (JsonObject customer : all("customers")) {
            String searched = text(customer, "name") + "\n" + text(customer, "code") + "\n" + text(customer, "tel");
            if (searched.toLowerCase().contains(lowerKeyword)) {
                rows.add(fields("name", text(customer, "name"), "code", text(customer, "code"), "tel", text(customer, "tel")));
            }
        }
        return page(rows, pageNum, pageSize);
    }

    synchronized List<Map<String, Object>> levels() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject level : all("levels")) {
            out.add(fields("id", text(level, "id"), "level", text(level, "level"), "levelName", text(level, "levelName")));
        }
        return out;
    }

    /** Goods with their sale price, cost and one price cut per member level, in the seed's order. */
    synchronized Map<String, Object> priceList(String keyword, int pageNum, int pageSize, int available) {
        List<Object> rows = new ArrayList<>();
        List<JsonObject> levels = all("levels");
        for (JsonObject goods : matching(keyword, available)) {
            List<Object> preferentials = new ArrayList<>();
            JsonArray levelPrices = goods.getAsJsonArray("pref");
            for (int index = 0; index < levels.size(); index++) {
                double levelPrice = index < levelPrices.size() ? levelPrices.get(index).getAsDouble() : 0;
                preferentials.add(fields("preferentialPrice", levelPrice,
                        "preferentialPriceNew", money(levelPrice),
                        "userLevelId", text(levels.get(index), "id")));
            }
            rows.add(fields("id", text(goods, "id"),
                    "goodsStandardName", standardName(goods),
                    "price", decimal(goods, "price"),
                    "priceNew", money(decimal(goods, "price")),
                    "stockCostPrice", decimal(goods, "cost"),
                    "preferentialList", preferentials));
        }
        Map<String, Object> page = page(rows, pageNum, pageSize);
        return fields("hasNextPage", page.get("hasNextPage"), "list", page.get("list"));
    }

    /** Takes each item's id, price and, per member level (userLevelId), preferentialPrice. */
    synchronized String updatePrices(JsonArray items) {
        List<JsonObject> levels = all("levels");
        for (JsonElement element : items) {
            String id = text(element.getAsJsonObject(), "id");
            if (find("goods", "id", id) == null) {
                throw new Fail("商品不存在: " + id);
            }
        }
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject goods = find("goods", "id", text(item, "id"));
            goods.addProperty("price", decimal(item, "price"));
            if (!item.has("preferentialList")) {
                continue;
            }
            JsonArray levelPrices = goods.getAsJsonArray("pref");
            for (JsonElement preferentialElement : item.getAsJsonArray("preferentialList")) {
                JsonObject preferential = preferentialElement.getAsJsonObject();
                for (int index = 0; index < levels.size() && index < levelPrices.size(); index++) {
                    if (text(levels.get(index), "id").equals(text(preferential, "userLevelId"))) {
                        levelPrices.set(index, preferential.get("preferentialPrice"));
                    }
                }
            }
        }
        return String.valueOf(items.size());
    }

    synchronized String updatePicture(JsonObject body) {
        int updated = 0;
        for (JsonObject goods : all("goods")) {
            if (!text(goods, "spuId").equals(text(body, "spuId"))) {
                continue;
            }
            goods.addProperty("spuGif", text(body, "spuGif"));
            goods.addProperty("album", text(body, "spuAlbumStr"));
            updated++;
        }
        if (updated == 0) {
            throw new Fail("商品不存在: " + text(body, "spuId"));
        }
        return String.valueOf(updated);
    }

    // ---- visits, versions, uploads

    synchronized String visit(Session session, String link, String urlType) {
        visits.add(fields("link", link, "urlType", urlType, "token", session.token, "time", now()));
        return String.valueOf(visits.size());
    }

    synchronized List<Map<String, Object>> visits() {
        return new ArrayList<>(visits);
    }

    synchronized Map<String, Object> version(String appName, String platformName, String base) {
        for (JsonObject version : all("versions")) {
            if (text(version, "appName").equals(appName) && text(version, "platformName").equalsIgnoreCase(platformName)) {
                return fields("latestVersion", text(version, "latestVersion"),
                        "versionDesc", text(version, "versionDesc"),
                        "downloadUrl", base + "/download/" + text(version, "fileName"),
                        "mustUpgrade", version.get("mustUpgrade").getAsBoolean(),
                        "appSize", download(text(version, "fileName")).data().length / 1048576.0,
                        "platformName", text(version, "platformName"));
            }
        }
        throw new Fail("未找到版本信息: " + appName + "/" + platformName);
    }

    /** The small package served as the download of a version. */
    synchronized Media.Part download(String fileName) {
        JsonObject version = find("versions", "fileName", fileName);
        if (version == null) {
            return null;
        }
        String content = "galnoza " + text(version, "appName") + " " + text(version, "latestVersion") + " (stand-in package)\n";
        return new Media.Part("application/vnd.android.package-archive", content.getBytes(StandardCharsets.UTF_8));
    }

    synchronized Map<String, Object> uploadToken(Session session, String base) {
        String token = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(token, session.token);
        return fields("domain", base + "/files/", "token", token);
    }

    synchronized boolean uploadAllowed(String token) {
        return token != null && uploadTokens.containsKey(token);
    }

    synchronized void putFile(String hash, Media.Part part) {
        files.put(hash, part);
    }

    synchronized Media.Part file(String hash) {
        return files.get(hash);
    }

    // ---- helpers

    private List<JsonObject> matching(String keyword, int available) {
        List<JsonObject> out = new ArrayList<>();
        String lowerKeyword = keyword.toLowerCase();
        for (JsonObject goods : all("goods")) {
            boolean availableMatches = available == -1 || integer(goods, "available") == available;
            String searched = standardName(goods) + "\n" + text(goods, "code") + "\n" + text(goods, "helpCode");
            if (availableMatches && searched.toLowerCase().contains(lowerKeyword)) {
                out.add(goods);
            }
        }
        return out;
    }

    private static boolean hasPicture(JsonObject goods) {
        return !text(goods, "spuGif").isEmpty() || !text(goods, "album").isEmpty();
    }

    private static String standardName(JsonObject goods) {
        return text(goods, "name") + " " + text(goods, "spec");
    }

    static Map<String, Object> page(List<Object> all, int pageNum, int pageSize) {
        if (pageSize < 1) {
            throw new Fail("pageSize 必须大于0");
        }
        pageNum = Math.max(pageNum, 1);
        int total = all.size();
        int pages = (total + pageSize - 1) / pageSize;
        int from = Math.min((pageNum - 1) * pageSize, total);
        int to = Math.min(from + pageSize, total);
        int first = pages == 0 ? 0 : Math.max(1, Math.min(pageNum - 4, pages - 7));
        int last = pages == 0 ? 0 : Math.min(pages, first + 7);
        return fields("endRow", to > from ? to : 0,
                "hasNextPage", pageNum < pages,
                "hasPreviousPage", pageNum > 1,
                "isFirstPage", pageNum == 1,
                "isLastPage", pageNum >= pages,
                "navigateFirstPage", first,
                "navigateLastPage", last,
                "navigatePages", 8,
                "nextPage", pageNum < pages ? pageNum + 1 : 0,
                "pageNum", pageNum,
                "pageSize", pageSize,
                "pages", pages,
                "prePage", pageNum > 1 ? pageNum - 1 : 0,
                "size", to - from,
                "startRow", to > from ? from + 1 : 0,
                "total", total,
                "list", new ArrayList<>(all.subList(from, to)));
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray(key)) {
            out.add(element.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonObject entry : all(key)) {
            if (text(entry, field).equals(value)) {
                return entry;
            }
        }
        return null;
    }

    /** An ordered JSON object from name, value pairs. */
    static Map<String, Object> fields(Object... namesAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            fields.put((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        return fields;
    }

    /** The member as text, "" when the object or the member is missing or null. */
    static String text(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    static int integer(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    static double decimal(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsDouble();
    }

    /** Rounded half up to two decimal places. */
    private static double rounded(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Two decimal places at most, without trailing zeros: 420.0 gives "420", 12.50 gives "12.5". */
    private static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String urlEncode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
