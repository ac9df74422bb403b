/*
 * Replacement of the app's backend: orderController, over the orders table (each order with its
 * products; status NEW → PAID → DELIVERING → DELIVERED → CONFIRMED, or CANCELED). Orders are made
 * from the member's lines (cart lines echoed back, or a product bought at once), one per shop.
 * Payment moves them to PAID (PaymentController); shipping is the merchant's, so the seed holds
 * shipped orders, with their logistics messages (table logisticsMessages).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class OrderController {

    private OrderController() {
    }

    static void register(Backend backend) {
        backend.on("orderController/findOrderCount", call -> {
            List<JsonObject> orders = ofMember(backend, call.memberId());
            JsonObject counts = new JsonObject();
            counts.addProperty("id", call.memberId());
            counts.addProperty("obligationCount", count(orders, "NEW"));
            counts.addProperty("notShipCount", count(orders, "PAID"));
            counts.addProperty("notReceiveCount", count(orders, "DELIVERED"));
            counts.addProperty("notEvaluationCount", orders.stream().filter(OrderController::evaluable).count());
            return counts;
        });
        backend.on("orderController/hasPaidOrder", call -> !paid(backend, call.memberId()).isEmpty());
        // The products of the member's paid orders, one row per product bought, newest order first.
        backend.on("orderController/findOrderProductsOfMember", call -> {
            String text = call.str(0) == null ? "" : call.str(0).trim();
            List<JsonObject> orders = paid(backend, call.memberId());
            orders.sort(Comparator.comparingLong((JsonObject o) -> Backend.r(o, "createTime")).reversed());
            List<JsonObject> products = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            for (JsonObject order : orders) {
                for (JsonElement product : order.getAsJsonArray("products")) {
                    JsonObject row = product.getAsJsonObject();
                    if (String.valueOf(Backend.s(row, "name")).contains(text) && seen.add(Backend.r(row, "productId"))) {
                        products.add(row);
                    }
                }
            }
            return Backend.array(Backend.pageOf(products, call.integer(2), call.integer(1)));
        });
        backend.on("orderController/toSubmit", call -> {
            int memberId = call.memberId();
            Map<Long, JsonArray> byShop = new LinkedHashMap<>();
            for (JsonElement line : call.list(0)) {
                JsonObject ordering = ordering(backend, memberId, line.getAsJsonObject());
                CartController.add(byShop, backend.need("products", Backend.r(ordering, "productId"), "商品"), ordering);
            }
            return CartController.shops(backend, byShop, "orderingProducts");
        });
        backend.on("orderController/submit", call -> {
            int memberId = call.memberId();
            JsonObject address = AddressController.own(backend, memberId, call.id(1));
            JsonObject messages = call.has(2) ? call.obj(2) : new JsonObject();
            Map<Long, JsonObject> byShop = new LinkedHashMap<>();
            long[] lastProductId = {0};
            for (JsonObject other : backend.rows("orders", o -> true)) {
                for (JsonElement bought : other.getAsJsonArray("products")) {
                    lastProductId[0] = Math.max(lastProductId[0], Backend.r(bought.getAsJsonObject(), "id"));
                }
            }
            for (JsonElement element : call.list(0)) {
                JsonObject line = element.getAsJsonObject();
                JsonObject ordering = ordering(backend, memberId, line);
                JsonObject product = backend.need("products", Backend.r(ordering, "productId"), "商品");
                JsonObject item = ordering.getAsJsonObject("productItem");
                JsonObject stock = ProductController.item(product, Backend.r(item, "id"));
                if (Backend.r(ordering, "number") < 1 || Backend.r(ordering, "number") > Backend.r(stock, "number")) {
                    throw new Fail(400, Backend.s(product, "name") + " 库存不足");
                }
                JsonObject order = byShop.computeIfAbsent(Backend.r(product, "shopId"),
                        shop -> newOrder(backend, memberId, shop, address, messages));
                addProduct(order, ++lastProductId[0], ordering, product);
                stock.addProperty("number", Backend.r(stock, "number") - Backend.r(ordering, "number"));
                backend.delete("cartProducts", c -> Backend.r(c, "memberId") == memberId
                        && Backend.r(c, "productItemId") == Backend.r(item, "id"));
            }
            JsonArray views = new JsonArray();
            for (JsonObject order : byShop.values()) {
                backend.insert("orders", order);
                order.addProperty("orderNo", String.format("SO2025%06d", Backend.r(order, "id")));
                views.add(view(backend, order));
            }
            return views;
        });
        backend.on("orderController/findOrdersByStatus", call -> {
            String status = call.str(0);
            List<JsonObject> orders = newestFirst(backend.rows("orders", o -> Backend.r(o, "memberId") == call.memberId()
                    && (status == null || status.equals(Backend.s(o, "status")))));
            return views(backend, Backend.pageOf(orders, call.integer(2), call.integer(1)));
        });
        backend.on("orderController/findUnevaluatedOrders", call -> {
            List<JsonObject> orders = newestFirst(backend.rows("orders", o -> Backend.r(o, "memberId") == call.memberId()
                    && evaluable(o)));
            return views(backend, Backend.pageOf(orders, call.integer(1), call.integer(0)));
        });
        backend.on("orderController/findOrderById", call -> {
            JsonObject order = backend.row("orders", call.id(0));
            return order == null || Backend.r(order, "memberId") != call.memberId() ? null : view(backend, order);
        });
        backend.on("orderController/cancelOrder", call -> {
            JsonObject order = own(backend, call);
            String status = Backend.s(order, "status");
            JsonObject result = new JsonObject();
            result.add("orderId", order.get("id"));
            result.addProperty("refundSuccessful", false);
            if ("NEW".equals(status)) {
                order.addProperty("status", "CANCELED");
                for (JsonElement bought : order.getAsJsonArray("products")) {
                    JsonObject stock = ProductController.item(backend.need("products",
                            Backend.r(bought.getAsJsonObject(), "productId"), "商品"),
                            Backend.r(bought.getAsJsonObject(), "productItemId"));
                    stock.addProperty("number", Backend.r(stock, "number") + Backend.r(bought.getAsJsonObject(), "number"));
                }
                result.addProperty("arrivalTimestamp", 0);
            } else if (refundable(order)) {
                // a refund request: the merchant returns the money within three days
                long arrival = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
                order.addProperty("refundArrivalTimestamp", arrival);
                result.addProperty("arrivalTimestamp", arrival);
            } else {
                throw new Fail(400, "该订单不能取消");
            }
            return result;
        });
        backend.on("orderController/confirmOrder", call -> {
            JsonObject order = own(backend, call);
            if (!"DELIVERED".equals(Backend.s(order, "status")) && !"DELIVERING".equals(Backend.s(order, "status"))) {
                throw new Fail(400, "该订单不能确认收货");
            }
            order.addProperty("status", "CONFIRMED");
            return true;
        });
        backend.on("orderController/deleteOrder", call -> {
            JsonObject order = own(backend, call);
            if (!"CANCELED".equals(Backend.s(order, "status")) && !"CONFIRMED".equals(Backend.s(order, "status"))) {
                throw new Fail(400, "该订单不能删除");
            }
            return backend.delete("orders", o -> o == order);
        });
        backend.on("orderController/getLogisticsMessages", call -> {
            long orderId = Backend.r(own(backend, call), "id");
            JsonArray messages = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (JsonObject row : Backend.olderThan(backend.rows("logisticsMessages",
                    m -> Backend.r(m, "orderId") == orderId), "time", 0, Integer.MAX_VALUE)) {
                JsonObject message = new JsonObject();
                message.addProperty("time", format.format(new Date(Backend.r(row, "time"))));
                message.add("content", row.get("content"));
                messages.add(message);
            }
            return messages;
        });
    }

    static List<JsonObject> ofMember(Backend backend, int memberId) {
        return backend.rows("orders", o -> Backend.r(o, "memberId") == memberId);
    }

    /** The member's orders that were paid (and not refunded). */
    static List<JsonObject> paid(Backend backend, int memberId) {
        List<String> paid = Arrays.asList("PAID", "DELIVERING", "DELIVERED", "CONFIRMED");
        return backend.rows("orders", o -> Backend.r(o, "memberId") == memberId && paid.contains(Backend.s(o, "status")));
    }

    private static long count(List<JsonObject> orders, String status) {
        return orders.stream().filter(o -> status.equals(Backend.s(o, "status"))).count();
    }

    /** A confirmed order with a product not yet reviewed: the "to review" list. */
    static boolean evaluable(JsonObject order) {
        if (!"CONFIRMED".equals(Backend.s(order, "status"))) {
            return false;
        }
        for (JsonElement product : order.getAsJsonArray("products")) {
            JsonElement evaluation = product.getAsJsonObject().get("evaluation");
            if (evaluation == null || evaluation.isJsonNull()) {
                return true;
            }
        }
        return false;
    }

    /** A paid order not yet shipped, whose refund has not been asked for. */
    private static boolean refundable(JsonObject order) {
        return "PAID".equals(Backend.s(order, "status")) && Backend.r(order, "refundArrivalTimestamp") == 0;
    }

    /** The member's order the first argument names. */
    static JsonObject own(Backend backend, Call call) {
        JsonObject order = backend.need("orders", call.id(0), "订单");
        if (Backend.r(order, "memberId") != call.memberId()) {
            throw new Fail(404, "订单不存在");
        }
        return order;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> orders) {
        orders.sort(Comparator.comparingLong((JsonObject o) -> Backend.r(o, "createTime")).reversed());
        return orders;
    }

    /**
     * A line the app orders (a cart line it echoes back, with its cartProductId, or a product it buys
     * at once, with its norm items) as the app's ProductOrderModel reads it, plus its productId.
     */
    private static JsonObject ordering(Backend backend, int memberId, JsonObject line) {
        JsonObject source = line;
        if (Backend.r(line, "cartProductId") > 0) {
            source = backend.need("cartProducts", Backend.r(line, "cartProductId"), "购物车商品");
            if (Backend.r(source, "memberId") != memberId) {
                throw new Fail(404, "购物车商品不存在");
            }
        }
        JsonObject product = backend.need("products", Backend.r(source, "productId"), "商品");
        JsonObject item = CartController.sku(product, source);
        JsonObject ordering = new JsonObject();
        ordering.add("productId", product.get("id"));
        ordering.add("price", item.get("price"));
        ordering.add("agentDiscountRate", product.get("agentDiscountRate"));
        ordering.add("productImageUrl", product.get("imageUrl"));
        ordering.add("productItem", item);
        ordering.add("productName", product.get("name"));
        ordering.add("productNo", product.get("productNo"));
        ordering.addProperty("normItems", ProductController.normText(item));
        String agentNo = Backend.s(line, "agentSymbol");
        ordering.add("agentNo", agentNo == null || agentNo.trim().isEmpty() ? JsonNull.INSTANCE : line.get("agentSymbol"));
        ordering.add("number", line.get("number"));
        ordering.add("shopId", product.get("shopId"));
        ordering.add("logisticsPrice", product.get("logisticsPrice"));
        return ordering;
    }

    private static JsonObject newOrder(Backend backend, int memberId, long shopId, JsonObject address, JsonObject messages) {
        JsonObject order = new JsonObject();
        order.addProperty("memberId", memberId);
        order.addProperty("shopId", shopId);
        order.addProperty("status", "NEW");
        order.addProperty("totalPrice", 0);
        order.addProperty("logisticsPrice", 0);
        order.addProperty("createTime", System.currentTimeMillis());
        order.add("recipient", address.get("recipient"));
        order.add("phone", address.get("phone"));
        order.add("region", address.get("region"));
        order.add("address", address.get("detail"));
        JsonElement message = messages.get(String.valueOf(shopId));
        order.addProperty("message", message == null || message.isJsonNull() ? "" : message.getAsString());
        order.add("logisticsCode", JsonNull.INSTANCE);
        order.add("logisticsOrderNo", JsonNull.INSTANCE);
        order.add("products", new JsonArray());
        return order;
    }

    /** Adds a line to the order: an agent's code buys at the agent's discount; shipping is per line. */
    private static void addProduct(JsonObject order, long id, JsonObject ordering, JsonObject product) {
        BigDecimal price = ordering.get("price").getAsBigDecimal();
        if (!ordering.get("agentNo").isJsonNull()) {
            price = price.multiply(BigDecimal.ONE.subtract(ordering.get("agentDiscountRate").getAsBigDecimal()));
        }
        BigDecimal logistics = ordering.get("logisticsPrice").getAsBigDecimal();
        BigDecimal number = ordering.get("number").getAsBigDecimal();
        order.addProperty("totalPrice", order.get("totalPrice").getAsBigDecimal().add(price.multiply(number)).add(logistics));
        order.addProperty("logisticsPrice", order.get("logisticsPrice").getAsBigDecimal().add(logistics));
        JsonObject bought = new JsonObject();
        bought.addProperty("id", id);
        bought.add("productId", product.get("id"));
        bought.add("productItemId", ordering.getAsJsonObject("productItem").get("id"));
        bought.add("name", product.get("name"));
        bought.add("imageUrl", product.get("imageUrl"));
        bought.add("normItems", ordering.get("normItems"));
        bought.add("number", ordering.get("number"));
        bought.addProperty("price", price);
        bought.add("originalPrice", product.get("originalPrice"));
        bought.add("agentNo", ordering.get("agentNo"));
        bought.add("evaluation", JsonNull.INSTANCE);
        order.getAsJsonArray("products").add(bought);
    }

    private static JsonArray views(Backend backend, List<JsonObject> orders) {
        JsonArray views = new JsonArray();
        for (JsonObject order : orders) {
            views.add(view(backend, order));
        }
        return views;
    }

    /** The order as the app's OrderModel reads it. */
    static JsonObject view(Backend backend, JsonObject order) {
        JsonObject view = Backend.pick(order, "id", "orderNo", "shopId", "status", "totalPrice", "logisticsPrice",
                "recipient", "phone", "region", "address", "message", "logisticsCode", "logisticsOrderNo");
        JsonObject shop = backend.need("shops", Backend.r(order, "shopId"), "店铺");
        view.add("shopName", shop.get("name"));
        view.add("merchantId", shop.get("merchantId"));
        view.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Backend.r(order, "createTime"))));
        view.addProperty("refundable", refundable(order));
        view.addProperty("evaluatable", evaluable(order));
        JsonArray products = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("products")) {
            JsonObject bought = element.getAsJsonObject();
            JsonObject product = Backend.pick(bought, "id", "productId", "name", "imageUrl", "normItems", "number", "price",
                    "originalPrice", "agentNo");
            JsonObject evaluation = backend.row("evaluations", Backend.r(bought, "evaluation"));
            // a reviewed product may get one follow-up review
            product.addProperty("evaluatable", evaluation != null && Backend.s(evaluation, "comment2") == null);
            product.add("evaluation", evaluation == null ? JsonNull.INSTANCE : ProductController.evaluation(evaluation));
            products.add(product);
        }
        view.add("products", products);
        return view;
    }
}
