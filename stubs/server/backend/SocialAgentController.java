/*
 * Replacement of the app's backend: socialAgentController, what members represent as agents.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
}
