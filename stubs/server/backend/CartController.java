/*
 * Replacement of the app's backend: cartController, over the member's cart rows (table cartProducts:
 * memberId, productId, productItemId, number, agentSymbol, ...), shown grouped by shop; a guest's
 * cart lives in the app and is only priced here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CartController {

    private CartController() {
    }

    static void register(Backend backend) {
        backend.on("cartController/findCartProductNum", call -> count(backend, call.memberId()));
        backend.on("cartController/add", call -> {
            JsonObject member = call.member();
            if (member == null) {
                return 0; // the app keeps a guest's cart and sends the guest to log in on success
            }
            long memberId = Backend.r(member, "id");
            JsonObject wanted = call.obj(0);
            JsonObject product = backend.need("products", Backend.r(wanted, "productId"), "商品");
            JsonObject item = sku(product, wanted);
            List<JsonObject> rows = backend.rows("cartProducts", c -> Backend.r(c, "memberId") == memberId
                    && Backend.r(c, "productItemId") == Backend.r(item, "id"));
            JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
            long number = Backend.r(row, "number") + Backend.r(wanted, "number");
            if (Backend.r(wanted, "number") < 1 || number > Backend.r(item, "number")) {
                throw new Fail(400, "库存不足");
            }
            row.addProperty("number", number);
            if (rows.isEmpty()) {
                row.addProperty("memberId", memberId);
                row.add("productId", product.get("id"));
                row.add("productItemId", item.get("id"));
                row.addProperty("createTime", System.currentTimeMillis());
                backend.insert("cartProducts", row);
            }
            if (Backend.s(wanted, "agentSymbol") != null) {
                row.add("agentSymbol", wanted.get("agentSymbol"));
                row.add("agentSymbolWay", wanted.get("agentSymbolWay"));
            }
            return count(backend, memberId);
        });
        backend.on("cartController/getCartProduct", call -> {
            int memberId = call.memberId();
            Map<Long, JsonArray> lines = new LinkedHashMap<>();
            for (JsonObject row : backend.rows("cartProducts", c -> Backend.r(c, "memberId") == memberId)) {
                JsonObject product = backend.need("products", Backend.r(row, "productId"), "商品");
                add(lines, product, line(backend, product, ProductController.item(product, Backend.r(row, "productItemId")),
                        row, memberId));
            }
            return shops(backend, lines, "cartProducts");
        });
        backend.on("cartController/groupAlteringPurchases", call -> {
            Map<Long, JsonArray> lines = new LinkedHashMap<>();
            for (JsonElement cart : call.list(0)) {
                JsonObject row = cart.getAsJsonObject();
                JsonObject product = backend.need("products", Backend.r(row, "productId"), "商品");
                row.add("agentSymbol", row.get("agentNo"));
                add(lines, product, line(backend, product, sku(product, row), row, 0));
            }
            return shops(backend, lines, "cartProducts");
        });
        backend.on("cartController/delete", call -> {
            int memberId = call.memberId();
            JsonArray ids = call.list(0);
            return backend.delete("cartProducts", c -> Backend.r(c, "memberId") == memberId
                    && ids.contains(c.get("id")));
        });
        backend.on("cartController/updateProductNumber", call -> {
            JsonObject row = own(backend, call);
            long number = call.id(1);
            JsonObject item = ProductController.item(backend.need("products", Backend.r(row, "productId"), "商品"),
                    Backend.r(row, "productItemId"));
            if (number < 1 || number > Backend.r(item, "number")) {
                throw new Fail(400, "库存不足");
            }
            row.addProperty("number", number);
            return number;
        });
        backend.on("cartController/updateAgentSymbol", call -> {
            JsonObject row = own(backend, call);
            String symbol = call.str(1);
            if (symbol != null && AgentController.agent(backend, symbol) == null) {
                throw new Fail(400, "代号无效");
            }
            row.add("agentSymbol", call.arg(1));
            row.add("agentSymbolWay", call.arg(2));
            JsonObject product = backend.need("products", Backend.r(row, "productId"), "商品");
            return ProductController.item(product, Backend.r(row, "productItemId")).get("agentPrice");
        });
    }

    private static int count(Backend backend, long memberId) {
        int count = 0;
        for (JsonObject row : backend.rows("cartProducts", c -> Backend.r(c, "memberId") == memberId)) {
            count += Backend.r(row, "number");
        }
        return count;
    }

    private static JsonObject own(Backend backend, Call call) {
        int memberId = call.memberId();
        JsonObject row = backend.need("cartProducts", call.id(0), "购物车商品");
        if (Backend.r(row, "memberId") != memberId) {
            throw new Fail(404, "购物车商品不存在");
        }
        return row;
    }

    /** The SKU an app's line names: by its item id, else by its norm items, else the only one. */
    static JsonObject sku(JsonObject product, JsonObject line) {
        JsonObject item = ProductController.item(product, Backend.r(line, "productItemId"),
                Backend.s(line, "norm0Item"), Backend.s(line, "norm1Item"), Backend.s(line, "norm2Item"));
        if (item == null && product.getAsJsonArray("items").size() == 1) {
            item = product.getAsJsonArray("items").get(0).getAsJsonObject();
        }
        if (item == null) {
            throw new Fail(400, "请选择商品规格");
        }
        return item;
    }

    /** A cart line as the app's ViewPurchaseModel reads it. */
    private static JsonObject line(Backend backend, JsonObject product, JsonObject item, JsonObject row, long memberId) {
        JsonObject line = new JsonObject();
        line.add("cartProductId", row.get("id"));
        line.add("productId", product.get("id"));
        line.add("productName", product.get("name"));
        line.add("productImageUrl", product.get("imageUrl"));
        line.addProperty("normItems", ProductController.normText(item));
        line.add("number", row.get("number"));
        line.add("totalNum", item.get("number"));
        BigDecimal price = item.get("price").getAsBigDecimal();
        BigDecimal agentPrice = item.get("agentPrice").getAsBigDecimal();
        line.addProperty("price", price);
        line.add("originalPrice", product.get("originalPrice"));
        line.addProperty("agentPrice", agentPrice);
        line.addProperty("agentFavorablePrice", price.subtract(agentPrice));
        line.add("agentSymbol", Backend.pick(row, "agentSymbol").get("agentSymbol"));
        line.add("agentSymbolWay", Backend.pick(row, "agentSymbolWay").get("agentSymbolWay"));
        line.add("friendAgents", ProductController.friendAgents(backend, backend.need("shops", Backend.r(product, "shopId"), "店铺"),
                backend.row("members", memberId)));
        line.add("hasActivity", product.get("hasActivity"));
        line.add("hasMobilePrice", product.get("hasMobilePrice"));
        line.add("hasAgent", product.get("hasAgent"));
        line.addProperty("valid", "ON".equals(Backend.s(product, "status")) && Backend.r(item, "number") > 0);
        line.addProperty("isSelected", false);
        return line;
    }

    static void add(Map<Long, JsonArray> byShop, JsonObject product, JsonObject line) {
        byShop.computeIfAbsent(Backend.r(product, "shopId"), shop -> new JsonArray()).add(line);
    }

    /** The shops (ShopModel) of these lines, each with its lines under the given field. */
    static JsonArray shops(Backend backend, Map<Long, JsonArray> byShop, String field) {
        JsonArray shops = new JsonArray();
        for (Map.Entry<Long, JsonArray> entry : byShop.entrySet()) {
            JsonObject shop = Backend.pick(backend.need("shops", entry.getKey(), "店铺"), "id", "name", "logoUrl",
                    "merchantId", "descriptionScore", "attitudeScore", "deliveryScore");
            shop.add(field, entry.getValue());
            shops.add(shop);
        }
        return shops;
    }
}
