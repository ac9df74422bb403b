/*
 * Replacement of the app's backend: activityController, the promotions running now and one
 * promotion with its floors of products.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class ActivityController {

    private ActivityController() {
    }

    static void register(Backend backend) {
        backend.on("activityController/findList", call -> {
            long now = System.currentTimeMillis();
            List<JsonObject> running = backend.rows("activities",
                    a -> Backend.r(a, "beginTime") <= now && now <= Backend.r(a, "endTime"));
            running.sort(Comparator.comparingLong((JsonObject a) -> Backend.r(a, "beginTime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject activity : running) {
                list.add(Backend.pick(activity, "id", "name", "bannerUrl", "beginTime", "endTime"));
            }
            return list;
        });
        // The target of a PROMOTION link, or the id the activity list passes, as a string.
        backend.on("activityController/find", call -> {
            JsonObject activity = backend.need("activities", call.id(0), "活动");
            JsonObject view = Backend.pick(activity, "id", "name", "bannerUrl", "beginTime", "endTime");
            JsonArray floors = new JsonArray();
            for (JsonObject floor : backend.rows("floors",
                    f -> Backend.r(f, "activityId") == Backend.r(activity, "id"))) {
                JsonObject floorView = Backend.pick(floor, "id", "caption", "alias");
                JsonArray positions = new JsonArray();
                for (JsonElement id : floor.getAsJsonArray("productIds")) {
                    JsonObject product = backend.row("products", id.getAsLong());
                    if (product != null && ProductController.online(product)) {
                        JsonObject position = new JsonObject();
                        position.addProperty("productId", Backend.r(product, "id"));
                        position.add("productName", product.get("name"));
                        position.add("price", product.get("price"));
                        position.add("originalPrice", product.get("originalPrice"));
                        position.add("imageUrl", product.get("imageUrl"));
                        positions.add(position);
                    }
                }
                floorView.add("positions", positions);
                floorView.add("grids", new JsonArray());
                floors.add(floorView);
            }
            view.add("floors", floors);
            return view;
        });
    }
}
