/*
 * Replacement of the app's backend: productController. The product list (search, category, brand,
 * filters, sort and pages), its filters, the share ranking and the mobile-only specials; a product's
 * detail and its reviews (table `evaluations` {productId, orderProductId, memberId, username,
 * normItems, score, anonymous, comment1, createTime, comment2, comment2Time, explanation1,
 * explan1Time, explanation2, explan2Time, imageUrls}).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves productController calls from the product, category, brand, shop, evaluation and agent
 * rows. Listing starts from base, the online products under a category subtree whose name, number
 * or brand matches the keyword. search then narrows that base by price, sale count, first brand
 * id, region, number and the norm and property slots, matched by position against the base's
 * captions, and sorts by the asked columns with id last. getFilters builds its choices from the
 * same base. detail adds stock summed over SKUs, three norm slots, shop fields, review figures,
 * agent discount prices and friend agents, and getDetail also logs a browse when a member is
 * signed in.
 */
final class ProductController {

    private ProductController() {
    }

    static void register(Backend backend) {
        // [productId, memberRegion]: JSON null where the product is gone, as the screens check.
        backend.on("productController/getDetail", call -> {
            JsonObject product = backend.row("products", call.id(0));
            if (product != null && call.member() != null) {
                BrowsedLogController.record(backend, call.memberId(), call.id(0));
            }
            return product == null ? null : detail(backend, product, call.member());
        });
        // [productId, region]: also the old product screen's getOnlineProductById (ui/product/DetailsActivity).
        Backend.Handler online = call -> {
            JsonObject product = backend.row("products", call.id(0));
            return product == null ? null : detail(backend, product, call.member());
        };
        backend.on("productController/getOnlineProduct", online);
        backend.on("productController/getOnlineProductById", online);
        backend.on("productController/isAgentNO", call ->
                !backend.rows("agents", a -> String.valueOf(call.str(0)).equalsIgnoreCase(Backend.s(a, "agentNo"))).isEmpty());
        // [productId, scores "5" | "4" | "1,2,3" | null, pageNo, pageSize]: newest first.
        backend.on("productController/getEvaluationByProductId", call -> {
            List<String> scores = call.has(1) ? Arrays.asList(call.str(1).split(",")) : null;
            List<JsonObject> rows = backend.rows("evaluations", e -> Backend.r(e, "productId") == call.id(0)
                    && (scores == null || scores.contains(String.valueOf(Backend.r(e, "score")))));
            rows.sort(Comparator.comparingLong((JsonObject e) -> Backend.r(e, "createTime")).reversed());
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject row : Backend.pageOf(rows, call.integer(2), call.integer(3))) {
                page.add(evaluation(row));
            }
            return Backend.array(page);
        });
        // {"1": count, ..., "5": count} as strings the app reads with new BigDecimal.
        backend.on("productController/getScoreCountByProductId", call -> {
            JsonObject counts = new JsonObject();
            for (int score = 1; score <= 5; score++) {
                int s = score;
                counts.addProperty(String.valueOf(score), String.valueOf(backend.rows("evaluations",
                        e -> Backend.r(e, "productId") == call.id(0) && Backend.r(e, "score") == s).size()));
            }
            return counts;
        });
        // [{productId: Date.toString()}]: the views a guest made on this phone join the member's.
        backend.on("productController/mergeBrowsedProduct", call -> {
            int memberId = call.memberId();
            for (Map.Entry<String, JsonElement> view : call.obj(0).entrySet()) {
                long productId = Long.parseLong(view.getKey());
                if (backend.row("products", productId) != null) {
                    BrowsedLogController.record(backend, memberId, productId, parseDate(view.getValue().getAsString()));
                }
            }
            return true;
        });
        // [OnlineProductQueryParameter, catalogId|null]
        backend.on("productController/getOnlineProducts", call -> {
            JsonObject param = call.obj(0) == null ? new JsonObject() : call.obj(0);
            List<JsonObject> found = search(backend, param, call.has(1) ? call.id(1) : 0);
            int size = Backend.r(param, "pageSize") > 0 ? (int) Backend.r(param, "pageSize") : 10;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject product : Backend.pageOf(found, (int) Math.max(1, Backend.r(param, "pageNo")), size)) {
                JsonObject view = Backend.pick(product, "id", "name", "imageUrl", "price", "originalPrice", "saleNum", "pv");
                view.addProperty("region", regionName(backend, Backend.s(product, "region")));
                list.add(view);
            }
            return Backend.array(list);
        });
        // [catalogId|null, OnlineProductQueryParameter]: what the list of that category and keyword can be narrowed by.
        backend.on("productController/getFilters", call -> {
            long catalogId = call.has(0) ? call.id(0) : 0;
            JsonObject param = call.obj(1) == null ? new JsonObject() : call.obj(1);
            List<JsonObject> base = base(backend, param, catalogId);
            JsonObject filters = new JsonObject();
            JsonObject category = catalogId == 0 ? null : backend.row("categories", catalogId);
            filters.add("productCategoryName", category == null ? null : category.get("name"));
            filters.add("categories", categoryChoices(backend, base(backend, param, 0)));
            filters.add("brands", brandChoices(backend, base));
            filters.addProperty("sex", false);
            filters.addProperty("age", false);
            filters.addProperty("moreBrands", false);
            filters.add("norms", choices(groups(base, "norms"), chosen(param, "normItems")));
            filters.add("properties", choices(groups(base, "properties"), chosen(param, "properties")));
            return filters;
        });
        backend.on("productController/getSharedTop", call -> {
            List<JsonObject> products = backend.rows("products", ProductController::online);
            products.sort(Comparator.comparingLong((JsonObject p) -> Backend.r(p, "sharedNum")).reversed());
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject product : Backend.pageOf(products, 1, 10)) {
                JsonObject view = card(product);
                view.add("sharedNum", product.get("sharedNum"));
                view.add("attendedNum", product.get("attendedNum"));
                top.add(view);
            }
            return Backend.array(top);
        });
        // Products with a price for the app alone: that price where the record names one apart.
        backend.on("productController/getMobileSpecial", call -> {
            List<JsonObject> special = new ArrayList<>();
            for (JsonObject product : backend.rows("products", p -> online(p) && Backend.b(p, "hasMobilePrice"))) {
                JsonObject view = card(product);
                view.add("price", product.get(Backend.s(product, "mobilePrice") != null ? "mobilePrice" : "price"));
                special.add(view);
            }
            return Backend.array(special);
        });
    }

    static boolean online(JsonObject product) {
        return "ON".equals(Backend.s(product, "status"));
    }

    /** A product as the app's ProductModel reads it in grids and rankings. */
    static JsonObject card(JsonObject product) {
        return Backend.pick(product, "id", "name", "imageUrl", "price", "originalPrice");
    }

    /** Whether the product's category is this category or lies below it. */
    static boolean inCategory(Backend backend, JsonObject product, long categoryId) {
        for (long id = Backend.r(product, "categoryId"); id != 0; ) {
            if (id == categoryId) {
                return true;
            }
            JsonObject category = backend.row("categories", id);
            id = category == null ? 0 : Backend.r(category, "parentId");
        }
        return false;
    }

    /** The online products of a category (0 = all) whose name, number or brand holds the keyword. */
    private static List<JsonObject> base(Backend backend, JsonObject param, long catalogId) {
        String name = Backend.s(param, "name") == null ? "" : Backend.s(param, "name").trim();
        return backend.rows("products", p -> online(p) && (catalogId == 0 || inCategory(backend, p, catalogId))
                && (name.isEmpty() || Backend.s(p, "name").contains(name) || name.equals(Backend.s(p, "productNo"))
                || brandName(backend, p).contains(name)));
    }

    /** The list the query asks for: its base narrowed by every filter set, in the order asked. */
    static List<JsonObject> search(Backend backend, JsonObject param, long catalogId) {
        List<JsonObject> base = base(backend, param, catalogId);
        List<String> normCaptions = new ArrayList<>(groups(base, "norms").keySet());
        List<String> propertyKeys = new ArrayList<>(groups(base, "properties").keySet());
        List<String[]> norms = chosen(param, "normItems");
        List<String[]> properties = chosen(param, "properties");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : base) {
            if (ShopController.within(p, "price", param, "minPrice", "maxPrice")
                    && ShopController.within(p, "saleNum", param, "minSaleNum", "maxSaleNum")
                    && (!param.has("brandIds") || !param.get("brandIds").isJsonArray() || param.getAsJsonArray("brandIds").size() == 0
                    || Backend.r(p, "brandId") == param.getAsJsonArray("brandIds").get(0).getAsLong())
                    && blankOr(param, "region", Backend.s(p, "region"))
                    && blankOr(param, "productNo", Backend.s(p, "productNo"))
                    && has(groupsOf(p, "norms"), normCaptions, norms)
                    && has(groupsOf(p, "properties"), propertyKeys, properties)) {
                found.add(p);
            }
        }
        Comparator<JsonObject> order = Comparator.comparingLong(p -> Backend.r(p, "id"));
        if (param.has("orders") && param.get("orders").isJsonObject()) {
            for (Map.Entry<String, JsonElement> column : param.getAsJsonObject("orders").entrySet()) {
                String field = column.getKey();
                Comparator<JsonObject> by = Comparator.comparingDouble(p -> p.has(field) ? p.get(field).getAsDouble() : 0);
                order = (column.getValue().getAsBoolean() ? by.reversed() : by).thenComparing(order);
            }
        }
        found.sort(order);
        return found;
    }

    private static boolean blankOr(JsonObject param, String field, String value) {
        String wanted = Backend.s(param, field);
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** The slots the filter screen filled: slot i holds the key chosen for the i-th caption, "" or null for none. */
    private static List<String[]> chosen(JsonObject param, String field) {
        List<String[]> slots = new ArrayList<>();
        if (param.has(field) && param.get(field).isJsonArray()) {
            for (JsonElement slot : param.getAsJsonArray(field)) {
                String key = slot.isJsonArray() && slot.getAsJsonArray().size() > 0 ? slot.getAsJsonArray().get(0).getAsString() : "";
                slots.add(new String[] {key});
            }
        }
        return slots;
    }

    private static boolean has(Map<String, List<String>> own, List<String> captions, List<String[]> slots) {
        for (int i = 0; i < slots.size() && i < captions.size(); i++) {
            String key = slots.get(i)[0];
            if (!key.isEmpty() && !own.getOrDefault(captions.get(i), new ArrayList<>()).contains(key)) {
                return false;
            }
        }
        return true;
    }

    /** A product's norms (caption → item keys) or properties (key → values). */
    private static Map<String, List<String>> groupsOf(JsonObject product, String field) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        if (product.has(field) && product.get(field).isJsonArray()) {
            for (JsonElement e : product.getAsJsonArray(field)) {
                JsonObject entry = e.getAsJsonObject();
                if (field.equals("norms")) {
                    for (JsonElement item : entry.getAsJsonArray("items")) {
                        add(groups, Backend.s(entry, "caption"), Backend.s(item.getAsJsonObject(), "key"));
                    }
                } else {
                    add(groups, Backend.s(entry, "key"), Backend.s(entry, "value"));
                }
            }
        }
        return groups;
    }

    /** The captions and keys of a list of products, in the order they first come. */
    private static Map<String, List<String>> groups(List<JsonObject> products, String field) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (JsonObject product : products) {
            for (Map.Entry<String, List<String>> own : groupsOf(product, field).entrySet()) {
                for (String key : own.getValue()) {
                    add(groups, own.getKey(), key);
                }
            }
        }
        return groups;
    }

    private static void add(Map<String, List<String>> groups, String caption, String key) {
        List<String> keys = groups.computeIfAbsent(caption, c -> new ArrayList<>());
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    /** FilterChildModels: each caption with its keys, showing the key chosen in its slot. */
    private static JsonArray choices(Map<String, List<String>> groups, List<String[]> slots) {
        JsonArray choices = new JsonArray();
        int i = 0;
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            JsonObject choice = new JsonObject();
            choice.addProperty("caption", group.getKey());
            String picked = i < slots.size() ? slots.get(i)[0] : "";
            choice.addProperty("defaultCaption", picked.isEmpty() ? "全部" : picked);
            JsonArray items = new JsonArray();
            for (String key : group.getValue()) {
                items.add(keyValue(key, key, 0));
            }
            choice.add("items", items);
            choices.add(choice);
            i++;
        }
        return choices;
    }

    private static JsonObject keyValue(String key, String value, int number) {
        JsonObject model = new JsonObject();
        model.addProperty("key", key);
        model.addProperty("value", value);
        model.addProperty("number", number);
        model.add("subs", new JsonArray());
        return model;
    }

    private static JsonArray brandChoices(Backend backend, List<JsonObject> products) {
        JsonArray brands = new JsonArray();
        for (JsonObject brand : backend.rows("brands", b -> true)) {
            long count = products.stream().filter(p -> Backend.r(p, "brandId") == Backend.r(brand, "id")).count();
            if (count > 0) {
                brands.add(keyValue(String.valueOf(Backend.r(brand, "id")), Backend.s(brand, "name"), (int) count));
            }
        }
        return brands;
    }

    /** The level-2 categories of the products, each with its level-3 categories as subs. */
    private static JsonArray categoryChoices(Backend backend, List<JsonObject> products) {
        JsonArray groups = new JsonArray();
        for (JsonObject level2 : backend.rows("categories", c -> Backend.r(c, "level") == 2)) {
            JsonArray subs = new JsonArray();
            for (JsonObject level3 : backend.rows("categories", c -> Backend.r(c, "parentId") == Backend.r(level2, "id"))) {
                long count = products.stream().filter(p -> inCategory(backend, p, Backend.r(level3, "id"))).count();
                if (count > 0) {
                    subs.add(keyValue(String.valueOf(Backend.r(level3, "id")), Backend.s(level3, "name"), (int) count));
                }
            }
            if (subs.size() > 0) {
                JsonObject group = keyValue(String.valueOf(Backend.r(level2, "id")), Backend.s(level2, "name"), subs.size());
                group.add("subs", subs);
                groups.add(group);
            }
        }
        return groups;
    }

    private static String brandName(Backend backend, JsonObject product) {
        JsonObject brand = backend.row("brands", Backend.r(product, "brandId"));
        return brand == null ? "" : Backend.s(brand, "name");
    }

    /** The display name of a region code, from the seeded regions (the app's own region table). */
    static String regionName(Backend backend, String code) {
        List<JsonObject> regions = backend.rows("regions", r -> Backend.s(r, "code").equals(code));
        return regions.isEmpty() ? "" : Backend.s(regions.get(0), "value");
    }

    /** The product as the app's DetailProductModel reads it, with its shop and review figures. */
    static JsonObject detail(Backend backend, JsonObject product, JsonObject member) {
        JsonObject view = Backend.pick(product, "id", "name", "imageUrl", "productNo", "price", "originalPrice",
                "saleNum", "shopId", "sharedNum", "attendedNum", "items", "norms", "properties", "status", "minPrice",
                "maxPrice", "agentDiscountRate", "logisticsPrice", "sizeDiffStr", "hasActivity", "hasMobilePrice",
                "hasAgent", "secondaryImageUrls", "activityLogoUrl");
        int stock = 0;
        for (JsonElement item : product.getAsJsonArray("items")) {
            stock += Backend.r(item.getAsJsonObject(), "number");
        }
        view.addProperty("number", stock);
        if (view.get("norms").isJsonArray()) {
            // Three norm slots (norm0Item..norm2Item), null where the product has fewer norms, as
            // the SKU panels read them.
            JsonArray norms = new JsonArray();
            for (int i = 0; i < 3; i++) {
                norms.add(i < view.getAsJsonArray("norms").size() ? view.getAsJsonArray("norms").get(i) : JsonNull.INSTANCE);
            }
            view.add("norms", norms);
        }
        JsonObject shop = backend.need("shops", Backend.r(product, "shopId"), "店铺");
        view.add("shop", ShopController.view(shop));
        view.add("shopName", shop.get("name"));
        view.add("merchantId", shop.get("merchantId"));
        view.add("sellerAddress", shop.get("address"));
        List<JsonObject> evaluations = backend.rows("evaluations", e -> Backend.r(e, "productId") == Backend.r(product, "id"));
        view.addProperty("evaluationNum", evaluations.size());
        view.addProperty("evaluationScore", evaluations.stream().mapToLong(e -> Backend.r(e, "score")).average().orElse(0));
        BigDecimal rate = product.get("agentDiscountRate").getAsBigDecimal();
        view.addProperty("agentDiscountMinPrice", product.get("minPrice").getAsBigDecimal().multiply(rate).setScale(2, RoundingMode.HALF_UP));
        view.addProperty("agentDiscountMaxPrice", product.get("maxPrice").getAsBigDecimal().multiply(rate).setScale(2, RoundingMode.HALF_UP));
        view.addProperty("detailUrl", backend.url() + "/mobile/product/" + Backend.r(product, "id") + "/desc");
        view.add("friendAgents", friendAgents(backend, shop, member));
        return view;
    }

    /** The viewer's friends (followed both ways) who are agents of the product's shop. */
    static JsonArray friendAgents(Backend backend, JsonObject shop, JsonObject member) {
        JsonArray agents = new JsonArray();
        if (member == null) {
            return agents;
        }
        long me = Backend.r(member, "id");
        for (JsonObject agency : backend.rows("agencies", a -> Backend.r(a, "shopId") == Backend.r(shop, "id"))) {
            JsonObject agent = backend.row("agents", Backend.r(agency, "agentId"));
            long friend = agent == null ? me : Backend.r(agent, "memberId");
            if (friend != me && follows(backend, me, friend) && follows(backend, friend, me)) {
                JsonObject view = Backend.pick(agent, "agentNo");
                view.add("nickname", backend.row("members", friend).get("nickname"));
                agents.add(view);
            }
        }
        return agents;
    }

    private static boolean follows(Backend backend, long memberId, long targetId) {
        return !backend.rows("follows", f -> Backend.r(f, "memberId") == memberId && Backend.r(f, "targetId") == targetId).isEmpty();
    }

    /** A review as the app's ProductEvaluationModel reads it: times as display text. */
    static JsonObject evaluation(JsonObject row) {
        JsonObject view = Backend.pick(row, "id", "orderProductId", "username", "normItems", "score", "anonymous",
                "comment1", "createTime", "comment2", "comment2Time", "explanation1", "explan1Time", "explanation2",
                "explan2Time", "imageUrls");
        for (String time : new String[] {"createTime", "comment2Time", "explan1Time", "explan2Time"}) {
            JsonElement value = view.get(time);
            if (!value.isJsonNull() && value.getAsJsonPrimitive().isNumber()) {
                view.addProperty(time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(value.getAsLong())));
            }
        }
        return view;
    }

    /** The text of java.util.Date.toString(), as the app sends a local view's time. */
    private static long parseDate(String text) {
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /** The product's SKU with this id, or the one with these norm items, or null. */
    static JsonObject item(JsonObject product, long itemId, String... norms) {
        for (JsonElement element : product.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            boolean same = itemId > 0 ? Backend.r(item, "id") == itemId : norms.length > 0;
            for (int i = 0; itemId <= 0 && i < norms.length; i++) {
                same &= java.util.Objects.equals(norms[i], Backend.s(item, "norm" + i + "Item"));
            }
            if (same) {
                return item;
            }
        }
        return null;
    }

    /** The SKU's norm items as one line, e.g. "白色 M". */
    static String normText(JsonObject item) {
        StringBuilder text = new StringBuilder();
        for (JsonElement norm : item.getAsJsonArray("normItems")) {
            text.append(text.length() > 0 ? " " : "").append(norm.getAsString());
        }
        return text.toString();
    }
}
