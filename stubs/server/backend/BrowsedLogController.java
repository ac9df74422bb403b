/*
 * Replacement of the app's backend: browsedLogController, the products a member has viewed (table
 * browsedLogs {memberId, productId, browseTime}); a member's view of a product's detail is recorded.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class BrowsedLogController {

    private BrowsedLogController() {
    }

    static void register(Backend backend) {
        backend.on("browsedLogController/getBrowsedProductsOfMember", call -> {
            int memberId = call.memberId();
            List<JsonObject> logs = backend.rows("browsedLogs", l -> Backend.r(l, "memberId") == memberId);
            logs.sort(Comparator.comparingLong((JsonObject l) -> Backend.r(l, "browseTime")).reversed());
            JsonArray products = new JsonArray();
            for (JsonObject log : logs) {
                add(backend, products, Backend.r(log, "productId"));
            }
            return products;
        });
        // [[productId, ...]]: a guest's views, kept on the phone, in the order given.
        backend.on("browsedLogController/getBrowsedProductsByIds", call -> {
            JsonArray products = new JsonArray();
            for (JsonElement id : call.list(0)) {
                add(backend, products, id.getAsLong());
            }
            return products;
        });
        backend.on("browsedLogController/del", call -> {
            int memberId = call.memberId();
            return backend.delete("browsedLogs", l -> Backend.r(l, "memberId") == memberId && Backend.r(l, "productId") == call.id(0));
        });
    }

    /** The product as the app's ViewBrowsedProduct reads it (region: a code of the app's table). */
    private static void add(Backend backend, JsonArray products, long productId) {
        JsonObject product = backend.row("products", productId);
        if (product != null) {
            products.add(Backend.pick(product, "id", "name", "imageUrl", "minPrice", "pv", "region"));
        }
    }

    static void record(Backend backend, int memberId, long productId) {
        record(backend, memberId, productId, System.currentTimeMillis());
    }

    /** The member's latest view of the product, one row per product. */
    static void record(Backend backend, int memberId, long productId, long time) {
        List<JsonObject> logs = backend.rows("browsedLogs", l -> Backend.r(l, "memberId") == memberId && Backend.r(l, "productId") == productId);
        if (logs.isEmpty()) {
            JsonObject log = new JsonObject();
            log.addProperty("memberId", memberId);
            log.addProperty("productId", productId);
            log.addProperty("browseTime", time);
            backend.insert("browsedLogs", log);
        } else if (Backend.r(logs.get(0), "browseTime") < time) {
            logs.get(0).addProperty("browseTime", time);
        }
    }
}
