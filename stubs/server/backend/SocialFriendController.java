/*
 * Replacement of the app's backend: socialFriendController, over the follows table (a row = its
 * memberId follows its targetId; friends follow both ways). Members are shown as the app's
 * SocialMember, seen by the caller: its remark name, whether each follows the other, and the
 * mobile phone and agent number only where the member's agent settings make them public.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SocialFriendController {

    private SocialFriendController() {
    }

    static void register(Backend backend) {
        backend.on("socialFriendController/findOfficial", call -> {
            List<JsonObject> official = backend.rows("members", m -> Backend.b(m, "official"));
            JsonObject viewer = call.member();
            return official.isEmpty() ? null
                    : view(backend, viewer == null ? 0 : Backend.r(viewer, "id"), official.get(0));
        });
        backend.on("socialFriendController/countNew", call -> newFollowers(backend, call.memberId()).size());
        backend.on("socialFriendController/findNew", call -> views(backend, call.memberId(),
                newFollowers(backend, call.memberId())));
        // The members I follow; the official account is not listed here, the app shows it apart.
        backend.on("socialFriendController/list", call -> {
            int me = call.memberId();
            List<JsonObject> followed = new ArrayList<>();
            for (long id : followed(backend, me)) {
                JsonObject member = backend.row("members", id);
                if (!Backend.b(member, "official")) {
                    followed.add(member);
                }
            }
            return views(backend, me, followed);
        });
        backend.on("socialFriendController/findMembers", call -> {
            int me = call.memberId();
            String text = call.str(0) == null ? "" : call.str(0).trim();
            return views(backend, me, backend.rows("members", m -> Backend.r(m, "id") != me && !text.isEmpty()
                    && (text.equals(Backend.s(m, "mobilePhone")) || String.valueOf(Backend.s(m, "nickname")).contains(text))));
        });
        backend.on("socialFriendController/findMember", call -> {
            JsonObject member = find(backend, call.str(0));
            return member == null ? null : view(backend, call.memberId(), member);
        });
        backend.on("socialFriendController/attend", call -> {
            int me = call.memberId();
            JsonObject member = find(backend, call.str(0));
            if (member == null) {
                throw new Fail(404, "该用户不存在");
            }
            long target = Backend.r(member, "id");
            if (target == me) {
                throw new Fail(400, "不能关注自己");
            }
            if (follow(backend, me, target) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", me);
                row.addProperty("targetId", target);
                row.add("remarkName", JsonNull.INSTANCE);
                row.addProperty("ignored", false);
                row.addProperty("createTime", System.currentTimeMillis());
                backend.insert("follows", row);
            }
            return true;
        });
        backend.on("socialFriendController/unattend", call -> {
            int me = call.memberId();
            long target = call.id(0);
            backend.delete("follows", f -> Backend.r(f, "memberId") == me && Backend.r(f, "targetId") == target);
            return true;
        });
        backend.on("socialFriendController/ignore", call -> {
            JsonObject follow = follow(backend, call.id(0), call.memberId());
            if (follow != null) {
                follow.addProperty("ignored", true);
            }
            return true;
        });
        backend.on("socialFriendController/updateRemarkName", call -> {
            JsonObject follow = follow(backend, call.memberId(), call.id(0));
            if (follow == null) {
                throw new Fail(400, "请先关注TA");
            }
            follow.addProperty("remarkName", call.str(1));
            return true;
        });
        backend.on("socialFriendController/matchMobilePhones", call -> {
            int me = call.memberId();
            JsonObject matches = new JsonObject();
            for (JsonElement phone : call.list(0)) {
                JsonObject member = findByPhone(backend, phone.getAsString());
                if (member != null && Backend.r(member, "id") != me) {
                    matches.addProperty(phone.getAsString(), follow(backend, me, Backend.r(member, "id")) != null);
                }
            }
            return matches;
        });
    }

    /** The row saying that member follows target, or null. */
    static JsonObject follow(Backend backend, long member, long target) {
        List<JsonObject> rows = backend.rows("follows",
                f -> Backend.r(f, "memberId") == member && Backend.r(f, "targetId") == target);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Ids of the members the member follows. */
    static List<Long> followed(Backend backend, long member) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject follow : backend.rows("follows", f -> Backend.r(f, "memberId") == member)) {
            ids.add(Backend.r(follow, "targetId"));
        }
        return ids;
    }

    /** Members who follow me, whom I neither follow back nor ignored. */
    private static List<JsonObject> newFollowers(Backend backend, long me) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject follow : backend.rows("follows", f -> Backend.r(f, "targetId") == me
                && !Backend.b(f, "ignored"))) {
            if (follow(backend, me, Backend.r(follow, "memberId")) == null) {
                members.add(backend.row("members", Backend.r(follow, "memberId")));
            }
        }
        return members;
    }

    /** A member by id or by mobile phone, as the app sends either in one string. */
    private static JsonObject find(Backend backend, String idOrPhone) {
        if (idOrPhone == null) {
            return null;
        }
        JsonObject byPhone = findByPhone(backend, idOrPhone);
        if (byPhone != null || !idOrPhone.trim().matches("\\d{1,9}")) {
            return byPhone;
        }
        return backend.row("members", Long.parseLong(idOrPhone.trim()));
    }

    private static JsonObject findByPhone(Backend backend, String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        List<JsonObject> members = backend.rows("members", m -> digits.length() > 6
                && (digits.equals(Backend.s(m, "mobilePhone")) || digits.endsWith("86" + Backend.s(m, "mobilePhone"))));
        return members.isEmpty() ? null : members.get(0);
    }

    private static List<JsonObject> views(Backend backend, long viewer, List<JsonObject> members) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject member : members) {
            views.add(view(backend, viewer, member));
        }
        return views;
    }

    /** The member as the viewer sees it (the app's SocialMember). */
    static JsonObject view(Backend backend, long viewer, JsonObject member) {
        long id = Backend.r(member, "id");
        JsonObject view = Backend.pick(member, "id", "sex", "headImageUrl", "nickname", "region");
        JsonObject agent = AgentController.agentOf(backend, id);
        boolean self = id == viewer;
        view.addProperty("mobilePhone", self || agent == null || public_(agent, "publicMobilePhone")
                ? Backend.s(member, "mobilePhone") : null);
        view.addProperty("agentNo", agent != null && (self || public_(agent, "publicAgentNo"))
                ? Backend.s(agent, "agentNo") : null);
        JsonObject mine = follow(backend, viewer, id);
        view.addProperty("remarkName", mine == null ? null : Backend.s(mine, "remarkName"));
        view.addProperty("attendedByMe", mine != null);
        view.addProperty("attendedMe", follow(backend, id, viewer) != null);
        return view;
    }

    /** An agent's privacy switch: public unless switched off. */
    static boolean public_(JsonObject agent, String field) {
        JsonElement value = agent.get(field);
        return value == null || value.isJsonNull() || value.getAsBoolean();
    }
}
