/*
 * Replacement of the app's backend: socialAgentController, what members represent as agents: their
 * agented shops, and the items a friend represents (agentItems: a product, a shop or a brand) with
 * the product's or shop's figures.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers the socialAgentController handlers. agentedShops goes from the member's agent to its
 * agencies rows and then to the shops those rows name, skipping ids that have no shop.
 * findFriendAgentItems walks my contacts that are agentableToMe and not black, and names each
 * friend by my remark or else their nickname. It keeps the items whose name, or that friend name,
 * holds the trimmed text, so an empty text matches nothing. owned builds an item's figures: for a
 * product, agentPrice is price minus price times agentDiscountRate, so 100 at 0.2 gives 80; for a
 * brand, the distinct category names of its products.
 */
final class SocialAgentController {

    private SocialAgentController() {
    }

    static void register(Backend backend) {
        backend.on("socialAgentController/agentedShops", call -> {
            call.needMember();
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject shop : agentedShops(backend, call.id(0))) {
                JsonObject view = Backend.pick(shop, "id", "name", "logoUrl");
                JsonArray categories = new JsonArray();
                for (JsonElement category : shop.getAsJsonArray("categories")) {
                    categories.add(category.getAsJsonObject().get("name"));
                }
                view.add("productCategories", categories);
                List<JsonObject> products = new ArrayList<>();
                for (JsonObject product : backend.rows("products", p -> Backend.r(p, "shopId") == Backend.r(shop, "id"))) {
                    products.add(Backend.pick(product, "id", "name", "imageUrl", "price", "originalPrice"));
                }
                view.add("products", Backend.array(products));
                shops.add(view);
            }
            return Backend.array(shops);
        });
        // My friends' items (those who let me see them) whose name, or the friend's name, holds the text.
        backend.on("socialAgentController/findFriendAgentItems", call -> {
            int me = call.memberId();
            String text = call.str(0) == null ? "" : call.str(0).trim();
            long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject contact : backend.rows("contacts", c -> Backend.r(c, "memberId") == me
                    && Backend.b(c, "agentableToMe") && !Backend.b(c, "black"))) {
                long friendId = Backend.r(contact, "friendId");
                JsonObject friend = backend.need("members", friendId, "会员");
                String friendName = Backend.s(contact, "remark") != null ? Backend.s(contact, "remark") : Backend.s(friend, "nickname");
                List<JsonObject> items = backend.rows("agentItems", i -> Backend.r(i, "memberId") == friendId);
                long newCount = items.stream().filter(i -> Backend.r(i, "agentTimestamp") > weekAgo).count();
                for (JsonObject item : items) {
                    if (!text.isEmpty() && (Backend.s(item, "name").contains(text) || friendName.contains(text))) {
                        JsonObject view = Backend.pick(item, "type", "name", "agentTimestamp");
                        view.addProperty("friendId", friendId);
                        view.addProperty("friendNickname", friendName);
                        view.addProperty("newCount", newCount);
                        views.add(view);
                    }
                }
            }
            return Backend.array(Backend.olderThan(views, "agentTimestamp", 0, Integer.MAX_VALUE));
        });
        backend.on("socialAgentController/findOwnedAgentItems", call -> {
            call.needMember();
            long friendId = call.id(0);
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject item : Backend.olderThan(backend.rows("agentItems", i -> Backend.r(i, "memberId") == friendId),
                    "agentTimestamp", 0, Integer.MAX_VALUE)) {
                views.add(owned(backend, item));
            }
            return Backend.array(views);
        });
    }

    /** The shops the member represents as an agent, each with its agencyDate. */
    static List<JsonObject> agentedShops(Backend backend, long memberId) {
        List<JsonObject> shops = new ArrayList<>();
        JsonObject agent = AgentController.agentOf(backend, memberId);
        if (agent != null) {
            for (JsonObject agency : backend.rows("agencies", a -> Backend.r(a, "agentId") == Backend.r(agent, "id"))) {
                JsonObject shop = backend.row("shops", Backend.r(agency, "shopId"));
                if (shop != null) {
                    shops.add(shop);
                }
            }
        }
        return shops;
    }

    /** An item as FriendOwnedAgentItemModel reads it: prices, scores and delivery days of its shop. */
    private static JsonObject owned(Backend backend, JsonObject item) {
        JsonObject view = Backend.pick(item, "type", "name", "imageUrl");
        view.add("id", item.get("targetId"));
        String type = Backend.s(item, "type");
        JsonObject product = "PRODUCT".equals(type) ? backend.need("products", Backend.r(item, "targetId"), "商品") : null;
        JsonObject shop = "SHOP".equals(type) ? backend.need("shops", Backend.r(item, "targetId"), "店铺")
                : product != null ? backend.need("shops", Backend.r(product, "shopId"), "店铺") : null;
        JsonArray categories = new JsonArray();
        if (product != null) {
            BigDecimal price = product.get("price").getAsBigDecimal();
            view.addProperty("agentPrice", price.subtract(price.multiply(product.get("agentDiscountRate").getAsBigDecimal())));
            view.add("originalPrice", product.get("originalPrice"));
        } else {
            view.addProperty("originalPrice", 0);
        }
        if (shop != null) {
            view.add("logoUrl", shop.get("logoUrl"));
            view.add("productScore", shop.get("descriptionScore"));
            view.add("shopScore", shop.get("attitudeScore"));
            view.add("deliveryMillis", shop.get("deliveryDay"));
            for (JsonElement category : shop.getAsJsonArray("categories")) {
                categories.add(category.getAsJsonObject().get("name"));
            }
        } else {
            JsonObject brand = backend.need("brands", Backend.r(item, "targetId"), "品牌");
            view.add("logoUrl", brand.get("logoUrl"));
            for (JsonObject p : backend.rows("products", p -> Backend.r(p, "brandId") == Backend.r(brand, "id"))) {
                JsonObject category = backend.row("categories", Backend.r(p, "categoryId"));
                JsonPrimitive name = new JsonPrimitive(Backend.s(category, "name"));
                if (!categories.contains(name)) {
                    categories.add(name);
                }
            }
        }
        view.add("productCategories", categories);
        return view;
    }
}
