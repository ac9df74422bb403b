/*
 * Replacement of the app's backend: socialContactsController, the contacts of the letter screens.
 * A friend request (contactRequests) once accepted gives one contacts row each way; each side keeps
 * its own remark, blacklist and sharing settings on its row. A request answered by a request back
 * is accepted, as the member card's "accept" leads to the request screen.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the socialContactsController handlers over the members, contacts, contactRequests,
 * channels and subscriptions tables. member matches a string against both mobilePhone and id and
 * throws Fail 404 when nothing matches. friend shapes a member using my contacts row, and marks
 * them strange when that row is missing. findFriends and findRelatedRequestFriends return rows
 * created from the given time up to now, and send now back in Timestamp-Before for the next call
 * to start from. accept marks the requests from one member to the other as accepted and inserts
 * whichever of the two contacts rows is missing, with every SETTINGS flag true. requestToBeFriend
 * calls accept when the other member has already asked.
 */
final class SocialContactsController {

    private static final String[] SETTINGS = {"sharableToMe", "sharableToFriend", "agentableToMe"};

    private SocialContactsController() {
    }

    static void register(Backend backend) {
        backend.on("socialContactsController/findMember",
                call -> friend(backend, call.memberId(), member(backend, call.str(0))));
        // My friends made since the time the app kept from the last reply's Timestamp-Before.
        backend.on("socialContactsController/findFriends", call -> {
            int me = call.memberId();
            long since = call.has(0) ? call.id(0) : 0;
            long now = System.currentTimeMillis();
            List<JsonObject> friends = new ArrayList<>();
            for (JsonObject contact : backend.rows("contacts", c -> Backend.r(c, "memberId") == me
                    && Backend.r(c, "createTime") >= since && Backend.r(c, "createTime") < now)) {
                friends.add(friend(backend, me, backend.need("members", Backend.r(contact, "friendId"), "会员")));
            }
            call.header("Timestamp-Before", String.valueOf(now));
            return Backend.array(friends);
        });
        // Open requests from me or to me since the time the app kept from the last reply's
        // Timestamp-Before, as text maps (active: they asked me).
        backend.on("socialContactsController/findRelatedRequestFriends", call -> {
            int me = call.memberId();
            long since = call.has(0) ? call.id(0) : 0;
            long now = System.currentTimeMillis();
            List<JsonObject> related = new ArrayList<>();
            for (JsonObject request : backend.rows("contactRequests", r -> !Backend.b(r, "accepted")
                    && (Backend.r(r, "fromId") == me || Backend.r(r, "toId") == me)
                    && Backend.r(r, "createTime") >= since && Backend.r(r, "createTime") < now)) {
                boolean active = Backend.r(request, "toId") == me;
                JsonObject other = backend.need("members", Backend.r(request, active ? "fromId" : "toId"), "会员");
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(Backend.r(other, "id")));
                row.addProperty("active", String.valueOf(active));
                for (String field : new String[] {"mobilePhone", "nickname", "headImageUrl"}) {
                    row.add(field, other.get(field));
                }
                row.add("remark", request.get("content"));
                related.add(row);
            }
            call.header("Timestamp-Before", String.valueOf(now));
            return Backend.array(related);
        });
        backend.on("socialContactsController/deleteFriendRequest", call -> {
            int me = call.memberId();
            long from = call.id(0);
            long to = call.id(1);
            if (from != me && to != me) {
                throw new Fail(403, "只能删除与自己有关的请求");
            }
            return backend.delete("contactRequests", r -> !Backend.b(r, "accepted")
                    && Backend.r(r, "fromId") == from && Backend.r(r, "toId") == to);
        });
        backend.on("socialContactsController/deleteRelatedFriendRequests", call -> {
            int me = call.memberId();
            int before = backend.table("contactRequests").size();
            backend.delete("contactRequests", r -> !Backend.b(r, "accepted")
                    && (Backend.r(r, "fromId") == me || Backend.r(r, "toId") == me));
            return before - backend.table("contactRequests").size();
        });
        // Members to add: nickname, username or mobile phone containing the text; not me.
        backend.on("socialContactsController/findMembers", call -> {
            int me = call.memberId();
            String text = call.str(0) == null ? "" : call.str(0).trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject member : backend.rows("members", m -> Backend.r(m, "id") != me && !text.isEmpty()
                    && (contains(m, "nickname", text) || contains(m, "username", text) || contains(m, "mobilePhone", text)))) {
                found.add(Backend.pick(member, "id", "nickname", "headImageUrl"));
            }
            return Backend.array(found);
        });
        // Of the phone book's numbers, those that are no member's: the app offers to invite them.
        backend.on("socialContactsController/getNonclientMobilePhones", call -> {
            List<JsonElement> strangers = new ArrayList<>();
            for (JsonElement phone : call.list(0)) {
                if (backend.rows("members", m -> phone.getAsString().equals(Backend.s(m, "mobilePhone"))).isEmpty()) {
                    strangers.add(phone);
                }
            }
            return Backend.array(strangers);
        });
        // A member's (an official account's) article channels, with whether I subscribe to each.
        backend.on("socialContactsController/findArticleChannels", call -> {
            int me = call.memberId();
            long owner = call.id(0);
            List<JsonObject> channels = new ArrayList<>();
            for (JsonObject channel : backend.rows("channels", c -> Backend.r(c, "memberId") == owner)) {
                JsonObject view = Backend.pick(channel, "id", "caption");
                view.addProperty("subscribed", !subscriptions(backend, me, Backend.r(channel, "id")).isEmpty());
                channels.add(view);
            }
            return Backend.array(channels);
        });
        backend.on("socialContactsController/subscribeArticleChannel", call -> {
            int me = call.memberId();
            long channelId = Backend.r(backend.need("channels", call.id(0), "频道"), "id");
            boolean subscribe = call.bool(1);
            if (subscribe && subscriptions(backend, me, channelId).isEmpty()) {
                JsonObject subscription = new JsonObject();
                subscription.addProperty("memberId", me);
                subscription.addProperty("channelId", channelId);
                backend.insert("subscriptions", subscription);
            } else if (!subscribe) {
                backend.delete("subscriptions", s -> Backend.r(s, "memberId") == me && Backend.r(s, "channelId") == channelId);
            }
            return subscribe;
        });
        backend.on("socialContactsController/getFriendRequestRemarks", call -> {
            long from = Backend.r(member(backend, call.str(0)), "id");
            List<JsonElement> remarks = new ArrayList<>();
            for (JsonObject request : pending(backend, from, call.memberId())) {
                remarks.add(new JsonPrimitive(Backend.s(request, "content") == null ? "" : Backend.s(request, "content")));
            }
            return Backend.array(remarks);
        });
        backend.on("socialContactsController/requestToBeFriend", call -> {
            int me = call.memberId();
            long to = Backend.r(member(backend, call.str(0)), "id");
            if (to == me) {
                throw new Fail(400, "不能添加自己为好友");
            }
            if (contact(backend, me, to) != null) {
                throw new Fail(400, "对方已经是您的好友");
            }
            if (!pending(backend, to, me).isEmpty()) {
                accept(backend, to, me);
                return true;
            }
            JsonObject request = new JsonObject();
            request.addProperty("fromId", me);
            request.addProperty("toId", to);
            request.addProperty("content", call.str(1));
            request.addProperty("createTime", System.currentTimeMillis());
            request.addProperty("accepted", false);
            backend.insert("contactRequests", request);
            return true;
        });
        backend.on("socialContactsController/acceptFriendRequest", call -> {
            long from = Backend.r(member(backend, call.str(0)), "id");
            if (pending(backend, from, call.memberId()).isEmpty()) {
                throw new Fail(404, "好友请求不存在");
            }
            accept(backend, from, call.memberId());
            return true;
        });
        backend.on("socialContactsController/getFriendConfig", call -> {
            JsonObject contact = needContact(backend, call);
            JsonObject config = new JsonObject();
            for (String setting : SETTINGS) {
                config.addProperty(setting, Backend.b(contact, setting));
            }
            config.addProperty("black", Backend.b(contact, "black"));
            return config;
        });
        backend.on("socialContactsController/updateFriendConfig", call -> {
            JsonObject contact = needContact(backend, call);
            if (call.has(1)) {
                contact.addProperty("remark", call.str(1));
            }
            for (int i = 0; i < SETTINGS.length; i++) {
                if (call.has(i + 2)) {
                    contact.addProperty(SETTINGS[i], call.bool(i + 2));
                }
            }
            return true;
        });
        backend.on("socialContactsController/pullFriendBlack", call -> {
            needContact(backend, call).addProperty("black", call.bool(1));
            return true;
        });
        backend.on("socialContactsController/deleteFriend", call -> {
            long friendId = Backend.r(needContact(backend, call), "friendId");
            int me = call.memberId();
            return backend.delete("contacts", c -> Backend.r(c, "memberId") == me && Backend.r(c, "friendId") == friendId
                    || Backend.r(c, "memberId") == friendId && Backend.r(c, "friendId") == me);
        });
    }

    /** The member named by an id or a mobile phone, as the app sends either. */
    static JsonObject member(Backend backend, String idOrPhone) {
        if (idOrPhone == null) {
            throw new Fail(400, "参数错误");
        }
        List<JsonObject> found = backend.rows("members", m -> idOrPhone.equals(Backend.s(m, "mobilePhone"))
                || idOrPhone.equals(String.valueOf(Backend.r(m, "id"))));
        if (found.isEmpty()) {
            throw new Fail(404, "会员不存在");
        }
        return found.get(0);
    }

    /** A member as the app's Friend reads them, with my remark and blacklist; strange if no friend. */
    static JsonObject friend(Backend backend, long me, JsonObject member) {
        JsonObject contact = contact(backend, me, Backend.r(member, "id"));
        JsonObject friend = Backend.pick(member, "id", "nickname", "headImageUrl", "mobilePhone", "sex", "region");
        friend.add("agentNo", agentNo(backend, Backend.r(member, "id")));
        friend.add("remarkName", contact == null ? JsonNull.INSTANCE : contact.get("remark"));
        friend.addProperty("black", contact != null && Backend.b(contact, "black"));
        friend.addProperty("strange", contact == null);
        return friend;
    }

    private static boolean contains(JsonObject row, String field, String text) {
        return Backend.s(row, field) != null && Backend.s(row, field).contains(text);
    }

    private static List<JsonObject> subscriptions(Backend backend, long me, long channelId) {
        return backend.rows("subscriptions", s -> Backend.r(s, "memberId") == me && Backend.r(s, "channelId") == channelId);
    }

    /** My contacts row for that member, or null where they are no friend of mine. */
    static JsonObject contact(Backend backend, long me, long friendId) {
        List<JsonObject> rows = backend.rows("contacts",
                c -> Backend.r(c, "memberId") == me && Backend.r(c, "friendId") == friendId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether the author's shares reach me: we are friends and I have not blacklisted them. */
    static boolean sharesWith(Backend backend, long me, long author) {
        JsonObject contact = contact(backend, me, author);
        return contact != null && !Backend.b(contact, "black");
    }

    static JsonElement agentNo(Backend backend, long memberId) {
        List<JsonObject> agents = backend.rows("agents", a -> Backend.r(a, "memberId") == memberId);
        return agents.isEmpty() ? JsonNull.INSTANCE : agents.get(0).get("agentNo");
    }

    private static JsonObject needContact(Backend backend, Call call) {
        JsonObject contact = contact(backend, call.memberId(), call.id(0));
        if (contact == null) {
            throw new Fail(404, "对方不是您的好友");
        }
        return contact;
    }

    private static List<JsonObject> pending(Backend backend, long from, long to) {
        return backend.rows("contactRequests", r -> Backend.r(r, "fromId") == from && Backend.r(r, "toId") == to
                && !Backend.b(r, "accepted"));
    }

    private static void accept(Backend backend, long from, long to) {
        for (JsonObject request : pending(backend, from, to)) {
            request.addProperty("accepted", true);
        }
        long now = System.currentTimeMillis();
        for (long[] pair : new long[][] {{from, to}, {to, from}}) {
            if (contact(backend, pair[0], pair[1]) == null) {
                JsonObject contact = new JsonObject();
                contact.addProperty("memberId", pair[0]);
                contact.addProperty("friendId", pair[1]);
                contact.add("remark", JsonNull.INSTANCE);
                contact.addProperty("black", false);
                for (String setting : SETTINGS) {
                    contact.addProperty(setting, true);
                }
                contact.addProperty("createTime", now);
                backend.insert("contacts", contact);
            }
        }
    }
}
