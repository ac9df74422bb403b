/*
 * Replacement of the app's backend: evaluationController, the member's reviews of the products of a
 * received order (table evaluations: productId, orderProductId, memberId, username, normItems, score,
 * anonymous, comment1, createTime, comment2, comment2Time, imageUrls, shopScore); they join the
 * product's reviews.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;


final class EvaluationController {

    private EvaluationController() {
    }

    static void register(Backend backend) {
        backend.on("evaluationController/evaluate", call -> {
            JsonObject member = call.needMember();
            JsonObject sent = call.obj(0);
            JsonObject order = backend.need("orders", Backend.r(sent, "orderId"), "订单");
            if (Backend.r(order, "memberId") != Backend.r(member, "id") || !OrderController.evaluable(order)) {
                throw new Fail(400, "该订单不能评价");
            }
            JsonObject scores = sent.getAsJsonObject("scoreMap");
            int count = 0;
            for (JsonElement element : order.getAsJsonArray("products")) {
                JsonObject bought = element.getAsJsonObject();
                String key = String.valueOf(Backend.r(bought, "id"));
                if (!bought.get("evaluation").isJsonNull() || scores == null || !scores.has(key)) {
                    continue;
                }
                long score = scores.get(key).getAsLong();
                if (score < 1 || score > 5) {
                    throw new Fail(400, "请给商品打分");
                }
                JsonObject evaluation = new JsonObject();
                evaluation.add("productId", bought.get("productId"));
                evaluation.add("orderProductId", bought.get("id"));
                evaluation.add("memberId", member.get("id"));
                evaluation.add("username", member.get("username"));
                evaluation.add("normItems", bought.get("normItems"));
                evaluation.addProperty("score", score);
                evaluation.addProperty("anonymous", entry(sent, "anonymousMap", key) != null
                        && entry(sent, "anonymousMap", key).getAsBoolean());
                evaluation.add("comment1", entry(sent, "commentMap", key) == null ? JsonNull.INSTANCE
                        : entry(sent, "commentMap", key));
                evaluation.addProperty("createTime", System.currentTimeMillis());
                evaluation.add("comment2", JsonNull.INSTANCE);
                evaluation.add("comment2Time", JsonNull.INSTANCE);
                evaluation.add("imageUrls", entry(sent, "imageUrlsMap", key) == null ? new JsonArray()
                        : entry(sent, "imageUrlsMap", key));
                evaluation.add("shopScore", sent.get("shopScore"));
                backend.insert("evaluations", evaluation);
                bought.add("evaluation", evaluation.get("id"));
                count++;
            }
            return count;
        });
        backend.on("evaluationController/add", call -> {
            JsonObject evaluation = backend.need("evaluations", call.id(0), "评价");
            String comment = call.str(1);
            if (Backend.r(evaluation, "memberId") != call.memberId() || Backend.s(evaluation, "comment2") != null) {
                throw new Fail(400, "不能追加评价");
            }
            if (comment == null || comment.trim().isEmpty()) {
                throw new Fail(400, "请填写追加评价");
            }
            evaluation.addProperty("comment2", comment.trim());
            evaluation.addProperty("comment2Time", System.currentTimeMillis());
            return 1;
        });
    }

    private static JsonElement entry(JsonObject sent, String map, String key) {
        JsonElement values = sent.get(map);
        JsonElement value = values == null || !values.isJsonObject() ? null : values.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value;
    }
}
