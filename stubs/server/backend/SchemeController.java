/*
 * Replacement of the app's backend: schemeController, the home page's blocks (carousels, shortcuts,
 * floors, activity floors, recommended products) and the category lists of the category tab.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SchemeController {

    private SchemeController() {
    }

    static void register(Backend backend) {
        backend.on("schemeController/getHomeCarousels", call -> {
            JsonArray carousels = new JsonArray();
            for (JsonObject row : backend.rows("carousels", r -> true)) {
                carousels.add(link(row, "url"));
            }
            return carousels;
        });
        backend.on("schemeController/getHomeShortcuts", call -> {
            JsonArray shortcuts = new JsonArray();
            for (JsonObject row : backend.rows("shortcuts", r -> true)) {
                JsonObject shortcut = Backend.pick(row, "caption", "imageUrl");
                shortcut.add("link", link(row, "url"));
                shortcuts.add(shortcut);
            }
            return shortcuts;
        });
        backend.on("schemeController/getHomeActivityBlock", call -> {
            JsonObject block = new JsonObject();
            block.addProperty("title", Backend.s(backend.value("home"), "blockTitle"));
            block.add("floors", floors(backend, "HOME_BLOCK"));
            return block;
        });
        backend.on("schemeController/getHomeActivity", call -> floors(backend, "HOME_ACTIVITY"));
        backend.on("schemeController/getRecommendedProductBlockTitle",
                call -> Backend.s(backend.value("home"), "recommendedTitle"));
        backend.on("schemeController/getRecommendedProducts", call -> {
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement id : backend.value("home").getAsJsonArray("recommendedProductIds")) {
                JsonObject product = backend.row("products", id.getAsLong());
                if (product != null && ProductController.online(product)) {
                    products.add(ProductController.card(product));
                }
            }
            return Backend.array(products);
        });
        backend.on("schemeController/getLevel2CategoryList",
                call -> categories(backend, c -> Backend.r(c, "level") == 2));
        backend.on("schemeController/getLevel3CategoryList", call -> children(backend, call.id(0)));
        // The old category screen: [null] for the top level, [id] for the children of id.
        backend.on("schemeController/getCategories", call -> children(backend, call.has(0) ? call.id(0) : 0));
    }

    /** A linked image as the app's LinkedImage reads it: where it points, by type and target. */
    static JsonObject link(JsonObject row, String urlField) {
        JsonObject image = Backend.pick(row, "type", "target", "shopId");
        image.add("url", row.get(row.has(urlField) ? urlField : "imageUrl"));
        return image;
    }

    /** The floors seeded for one place of the home page, with their grids. */
    private static JsonArray floors(Backend backend, String place) {
        JsonArray floors = new JsonArray();
        for (JsonObject floor : backend.rows("floors", f -> place.equals(Backend.s(f, "place")))) {
            floors.add(Backend.pick(floor, "id", "caption", "alias", "grids"));
        }
        return floors;
    }

    static JsonArray children(Backend backend, long parentId) {
        return categories(backend, c -> Backend.r(c, "parentId") == parentId);
    }

    /** Categories as CataLogModel reads them, each with the count of online products under it. */
    private static JsonArray categories(Backend backend, java.util.function.Predicate<JsonObject> which) {
        JsonArray categories = new JsonArray();
        for (JsonObject category : backend.rows("categories", which)) {
            JsonObject view = Backend.pick(category, "id", "name", "description", "iconUrl", "parentId");
            long id = Backend.r(category, "id");
            view.addProperty("count", backend.rows("products",
                    p -> ProductController.online(p) && ProductController.inCategory(backend, p, id)).size());
            categories.add(view);
        }
        return categories;
    }
}
