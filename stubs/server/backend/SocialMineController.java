/*
 * Replacement of the app's backend: socialMineController, the member's own social items: the site
 * messages sent to them (listed, read, deleted) and what they represent.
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
        backend.on("socialMineController/findSiteMessages", call -> {
            int me = call.memberId();
            boolean all = call.bool(0);
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject message : Backend.olderThan(backend.rows("siteMessages", m -> Backend.r(m, "memberId") == me
                    && (all || !Backend.b(m, "read"))), "sendTimestamp", call.id(1), call.integer(2))) {
                views.add(view(message));
            }
            return Backend.array(views);
        });
        backend.on("socialMineController/readSiteMessage", call -> {
            JsonObject message = siteMessage(backend, call);
            message.addProperty("read", true);
            return view(message);
        });
        backend.on("socialMineController/deleteSiteMessage", call -> {
            JsonObject message = siteMessage(backend, call);
            return backend.delete("siteMessages", m -> m == message);
        });
        // My favourite channel articles, newest favourite first, older than the cursor.
        backend.on("socialMineController/findFavoriteArticles", call -> {
            int me = call.memberId();
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject favorite : Backend.olderThan(backend.rows("articleFavorites", f -> Backend.r(f, "memberId") == me),
                    "favoriteTimestamp", call.id(0), call.integer(1))) {
                views.add(ArticlePages.view(backend, backend.need("articles", Backend.r(favorite, "articleId"), "文章"), me));
            }
            return Backend.array(views);
        });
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

    private static JsonObject siteMessage(Backend backend, Call call) {
        JsonObject message = backend.need("siteMessages", call.id(0), "消息");
        if (Backend.r(message, "memberId") != call.memberId()) {
            throw new Fail(404, "消息不存在");
        }
        return message;
    }

    private static JsonObject view(JsonObject message) {
        return Backend.pick(message, "id", "title", "content", "sendTimestamp", "read");
    }
}
