/*
 * Replacement of the app's backend: productAttentionController, the member's followed products
 * (table productAttentions {memberId, productId, createTime}). The follow rules here serve the shop
 * and brand follows too (shopAttentions {.., shopId, ..}, brandAttentions {.., brandId, ..}).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ProductAttentionController {

    private ProductAttentionController() {
    }

    static void register(Backend backend) {
        backend.on("productAttentionController/isAttentive",
                call -> follows(backend, "productAttentions", "productId", call.memberId(), call.id(0)));
        // [productId, currently followed]: the follow flips; the reply is the new state.
        backend.on("productAttentionController/reverse",
                call -> follow(backend, "productAttentions", "productId", call.memberId(), call.id(0), !call.bool(1)));
        backend.on("productAttentionController/del",
                call -> !follow(backend, "productAttentions", "productId", call.memberId(), call.id(0), false));
        // [pageSize, pageNo]: newest follow first.
        backend.on("productAttentionController/products", call -> {
            JsonArray page = new JsonArray();
            for (JsonObject product : followed(backend, "productAttentions", "productId", "products", call)) {
                JsonObject view = Backend.pick(product, "id", "name", "imageUrl", "price", "saleNum");
                view.addProperty("region", ProductController.regionName(backend, Backend.s(product, "region")));
                page.add(view);
            }
            return page;
        });
    }

    static boolean follows(Backend backend, String table, String field, int memberId, long id) {
        return !backend.rows(table, f -> Backend.r(f, "memberId") == memberId && Backend.r(f, field) == id).isEmpty();
    }

    /** Follows or unfollows; returns whether the member follows it now. */
    static boolean follow(Backend backend, String table, String field, int memberId, long id, boolean on) {
        if (!on) {
            backend.delete(table, f -> Backend.r(f, "memberId") == memberId && Backend.r(f, field) == id);
        } else if (!follows(backend, table, field, memberId, id)) {
            JsonObject row = new JsonObject();
            row.addProperty("memberId", memberId);
            row.addProperty(field, id);
            row.addProperty("createTime", System.currentTimeMillis());
            backend.insert(table, row);
        }
        return on;
    }

    /** Page [pageSize, pageNo] of the rows the member follows, newest follow first. */
    static List<JsonObject> followed(Backend backend, String table, String field, String targets, Call call) {
        int memberId = call.memberId();
        List<JsonObject> follows = backend.rows(table, f -> Backend.r(f, "memberId") == memberId);
        follows.sort(Comparator.comparingLong((JsonObject f) -> Backend.r(f, "createTime")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject follow : Backend.pageOf(follows, call.integer(1), call.integer(0))) {
            JsonObject target = backend.row(targets, Backend.r(follow, field));
            if (target != null) {
                rows.add(target);
            }
        }
        return rows;
    }

    /** A page of followed shops or brands: id, logo, its name under nameKey, its count of followers. */
    static JsonArray followedWithCount(Backend backend, String table, String field, String targets, String nameKey, Call call) {
        JsonArray page = new JsonArray();
        for (JsonObject target : followed(backend, table, field, targets, call)) {
            JsonObject view = Backend.pick(target, "id", "logoUrl");
            view.add(nameKey, target.get("name"));
            view.addProperty("number", backend.rows(table, f -> Backend.r(f, field) == Backend.r(target, "id")).size());
            page.add(view);
        }
        return page;
    }
}
