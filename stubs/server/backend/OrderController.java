/*
 * Replacement of the app's backend: orderController, over the orders table (each order with its
 * products; status NEW → PAID → DELIVERING → DELIVERED → CONFIRMED, or CANCELED).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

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
    }

    static List<JsonObject> ofMember(Backend backend, int memberId) {
        return backend.rows("orders", o -> Backend.r(o, "memberId") == memberId);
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
