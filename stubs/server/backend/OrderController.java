/*
 * Replacement of the app's backend: orderController, over the orders table (each order with its
 * products; status NEW → PAID → DELIVERING → DELIVERED → CONFIRMED, or CANCELED).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
}
