/*
 * Replacement of the app's backend: shopController, over the shops table and their products; the shops
 * most shared, each with its most shared products; a shop's category menu (its own product
 * `categories`, a child naming its `parentId`), and `shopSchemes` {shopId, bannerImageUrl,
 * recommendedProductIds} for the old native shop home.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers the shopController handlers on the backend, each answering a call from the shops,
 * products and shopSchemes tables with JSON trimmed by Backend.pick. getShopOnlineProducts keeps a
 * shop's products with status ON and filters them by shop category, by name and, through within,
 * by the query's price and sale ranges. It then sorts them by each entry of orders in turn and
 * returns one page, page 1 of 10 by default. number reads a missing, null or non-numeric field as
 * 0, and both the range checks and the sorts rely on that. getSharedTop orders shops and their
 * online products by sharedNum, highest first.
 */
final class ShopController {

    private ShopController() {
    }

    static void register(Backend backend) {
        backend.on("shopController/getShopById", call -> {
            JsonObject shop = backend.row("shops", call.id(0));
            return shop == null ? null : view(shop);
        });
        // {"0": top categories, "<id>": the children of that one}
        backend.on("shopController/getShopProductCategoryByShopId", call -> {
            JsonObject tree = new JsonObject();
            for (JsonElement element : backend.need("shops", call.id(0), "店铺").getAsJsonArray("categories")) {
                String parent = String.valueOf(Backend.r(element.getAsJsonObject(), "parentId"));
                if (!tree.has(parent)) {
                    tree.add(parent, new JsonArray());
                }
                tree.getAsJsonArray(parent).add(Backend.pick(element.getAsJsonObject(), "id", "name"));
            }
            return tree;
        });
        backend.on("shopController/getUiScheme", call -> {
            JsonObject scheme = new JsonObject();
            for (JsonObject row : backend.rows("shopSchemes", s -> Backend.r(s, "shopId") == call.id(0))) {
                scheme.add("bannerImageUrl", row.get("bannerImageUrl"));
                JsonArray products = new JsonArray();
                for (JsonElement id : row.getAsJsonArray("recommendedProductIds")) {
                    JsonObject product = backend.row("products", id.getAsLong());
                    if (product != null) {
                        products.add(Backend.pick(product, "id", "name", "imageUrl", "price", "originalPrice"));
                    }
                }
                scheme.add("recommendedProducts", products);
            }
            return scheme;
        });
        backend.on("shopController/getSharedTop", call -> {
            Comparator<JsonObject> mostShared = Comparator.comparingLong((JsonObject r) -> Backend.r(r, "sharedNum")).reversed();
            List<JsonObject> shops = backend.rows("shops", s -> true);
            shops.sort(mostShared);
            JsonArray top = new JsonArray();
            for (JsonObject shop : Backend.pageOf(shops, 1, 10)) {
                JsonObject view = Backend.pick(shop, "id", "name", "logoUrl", "sharedNum", "attendedNum");
                List<JsonObject> products = backend.rows("products",
                        p -> ProductController.online(p) && Backend.r(p, "shopId") == Backend.r(shop, "id"));
                products.sort(mostShared);
                JsonArray cards = new JsonArray();
                for (JsonObject product : Backend.pageOf(products, 1, 3)) {
                    cards.add(ProductController.card(product));
                }
                view.add("products", cards);
                top.add(view);
            }
            return top;
        });
        // A shop's products on sale (ListProductModel), filtered by its shop category and by the
        // query's name, price and sale figures, sorted by its orders, one page of it.
        backend.on("shopController/getShopOnlineProducts", call -> {
            long shopId = backend.need("shops", call.id(0), "店铺").get("id").getAsLong();
            JsonObject query = call.obj(1) == null ? new JsonObject() : call.obj(1);
            Long category = call.has(2) ? call.id(2) : null;
            String name = Backend.s(query, "name");
            List<JsonObject> products = backend.rows("products", p -> Backend.r(p, "shopId") == shopId
                    && "ON".equals(Backend.s(p, "status"))
                    && (category == null || Backend.r(p, "shopCategoryId") == category)
                    && (name == null || Backend.s(p, "name").contains(name.trim()))
                    && within(p, "price", query, "minPrice", "maxPrice") && within(p, "saleNum", query, "minSaleNum", "maxSaleNum"));
            JsonObject orders = query.getAsJsonObject("orders");
            if (orders != null) {
                for (Map.Entry<String, JsonElement> order : orders.entrySet()) {
                    Comparator<JsonObject> by = Comparator.comparingDouble(p -> number(p, order.getKey()));
                    products.sort(order.getValue().getAsBoolean() ? by.reversed() : by);
                }
            }
            int pageSize = query.has("pageSize") && Backend.r(query, "pageSize") > 0 ? (int) Backend.r(query, "pageSize") : 10;
            int pageNo = query.has("pageNo") && Backend.r(query, "pageNo") > 0 ? (int) Backend.r(query, "pageNo") : 1;
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject product : Backend.pageOf(products, pageNo, pageSize)) {
                views.add(Backend.pick(product, "id", "name", "imageUrl", "price", "originalPrice", "saleNum", "pv", "region"));
            }
            return Backend.array(views);
        });
    }

    private static double number(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() || !value.getAsJsonPrimitive().isNumber() ? 0 : value.getAsDouble();
    }

    /** Whether the product's number field lies in the query's range (a missing or null bound is open). */
    static boolean within(JsonObject product, String field, JsonObject query, String min, String max) {
        double value = number(product, field);
        return (!query.has(min) || query.get(min).isJsonNull() || value >= query.get(min).getAsDouble())
                && (!query.has(max) || query.get(max).isJsonNull() || value <= query.get(max).getAsDouble());
    }

    /** The shop as the app's ShopModel reads it. */
    static JsonObject view(JsonObject shop) {
        return Backend.pick(shop, "id", "name", "logoUrl", "merchantId", "address", "fullName", "region",
                "deliveryScore", "descriptionScore", "attitudeScore", "sharedNum", "attendedNum");
    }
}
