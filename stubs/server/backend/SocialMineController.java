/*
 * Replacement of the app's backend: socialMineController, the member's own social items.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SocialMineController {

    private SocialMineController() {
    }

    static void register(Backend backend) {
        // What the member represents: each shop of its agencies (the app's MyAgentItemModel), newest first.
        backend.on("socialMineController/myAgentItems", call -> {
            JsonObject agent = AgentController.agentOf(backend, call.memberId());
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject agency : agent == null ? new ArrayList<JsonObject>()
                    : backend.rows("agencies", a -> Backend.r(a, "agentId") == Backend.r(agent, "id"))) {
                JsonObject shop = backend.need("shops", Backend.r(agency, "shopId"), "店铺");
                JsonObject item = Backend.pick(shop, "id", "name");
                item.addProperty("type", "SHOP");
                item.addProperty("agentTimestamp", Backend.r(agency, "agencyDate"));
                item.add("imageUrl", shop.get("logoUrl"));
                items.add(item);
            }
            items.sort(Comparator.comparingLong((JsonObject item) -> Backend.r(item, "agentTimestamp")).reversed());
            return Backend.array(items);
        });
    }
}
