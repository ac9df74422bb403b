/*
 * Replacement of the app's backend: chatController, the chat history with a shop (table chatLogs)
 * and whether the shop's merchant is connected to the chat server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ChatController {

    private ChatController() {
    }

    static void register(Backend backend) {
        backend.on("chatController/findChatLog", call -> {
            int memberId = call.memberId();
            long shopId = call.id(0);
            JsonObject shop = backend.need("shops", shopId, "店铺");
            JsonObject member = backend.need("members", memberId, "会员");
            JsonArray log = new JsonArray();
            for (JsonObject row : Backend.olderThan(backend.rows("chatLogs",
                    c -> Backend.r(c, "shopId") == shopId && Backend.r(c, "memberId") == memberId),
                    "datetime", call.id(2), call.integer(1))) {
                boolean fromMember = Backend.b(row, "fromMember");
                JsonObject message = Backend.pick(row, "id", "text", "fromMember", "datetime");
                message.addProperty("tag", fromMember ? 1 : 0);
                message.addProperty("chatFace", Backend.s(fromMember ? member : shop,
                        fromMember ? "headImageUrl" : "logoUrl"));
                log.add(message);
            }
            return log;
        });
        // The app asks with "merchant_<shopId>"; the chat account is the shop's merchant's.
        backend.on("chatController/isOnline", call -> {
            String account = call.str(0);
            JsonObject shop = backend.need("shops", Long.parseLong(account.substring(account.indexOf('_') + 1)), "店铺");
            ChatServer chat = backend.chat();
            return chat != null && chat.online("merchant_" + Backend.r(shop, "merchantId") + "@im.example");
        });
    }
}
