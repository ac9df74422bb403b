/*
 * Replacement of the app's backend: impeachmentController, reports of posts, notions and articles.
 * The reasons a member picks from are seeded per type (impeachmentReasons); each report is a row
 * of impeachments.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ImpeachmentController {

    private ImpeachmentController() {
    }

    static void register(Backend backend) {
        backend.on("impeachmentController/reasons", call -> reasons(backend, call.str(0)));
        backend.on("impeachmentController/add", call -> {
            JsonObject adding = call.obj(0);
            String type = adding == null ? null : Backend.s(adding, "type");
            String reason = adding == null ? null : Backend.s(adding, "reason");
            if (!reasons(backend, type).contains(new JsonPrimitive(String.valueOf(reason)))) {
                throw new Fail(400, "请选择举报原因");
            }
            JsonObject report = new JsonObject();
            report.addProperty("memberId", call.memberId());
            report.addProperty("type", type);
            report.addProperty("reason", reason);
            report.addProperty("targetId", Backend.r(adding, "targetId"));
            report.addProperty("createTime", System.currentTimeMillis());
            return Backend.r(backend.insert("impeachments", report), "id");
        });
    }

    private static JsonArray reasons(Backend backend, String type) {
        JsonElement reasons = type == null ? null : backend.value("impeachmentReasons").get(type);
        return reasons == null ? new JsonArray() : reasons.getAsJsonArray();
    }
}
