/*
 * Replacement of the app's backend: agentController, over the agents table (one agent per member
 * at most; an agent's code `agentNo`; figures, bank account, agentQuota = how many shops it may
 * represent) and agencies (an agent represents a shop).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;

final class AgentController {

    private AgentController() {
    }

    static void register(Backend backend) {
        backend.on("agentController/hasAgentedShop", call -> {
            JsonObject agent = agentOf(backend, call.memberId());
            return agent != null && !backend.rows("agencies", a -> Backend.r(a, "agentId") == Backend.r(agent, "id")).isEmpty();
        });
        backend.on("agentController/getPublicity", call -> {
            JsonObject agent = ownAgent(call);
            JsonObject publicity = new JsonObject();
            publicity.addProperty("publicAgentNo", SocialFriendController.public_(agent, "publicAgentNo"));
            publicity.addProperty("publicMobilePhone", SocialFriendController.public_(agent, "publicMobilePhone"));
            return publicity;
        });
        backend.on("agentController/reversePublicMobilePhone", call -> reverse(ownAgent(call), "publicMobilePhone", call));
        backend.on("agentController/reversePublicAgentNo", call -> reverse(ownAgent(call), "publicAgentNo", call));
        backend.on("agentController/isAgent", call -> agentOf(backend, call.memberId()) != null);
        backend.on("agentController/getBankCodeMap", call -> backend.table("banks"));
        backend.on("agentController/sendCode", call -> {
            call.needMember();
            String phone = call.str(0);
            if (phone == null || phone.trim().isEmpty()) {
                throw new Fail(400, "手机号码不能为空");
            }
            return backend.sendCode(phone.trim(), "agent");
        });
        // [AlteringAgent] or [memberId, AlteringAgent]: the SMS code decides, then the member is an agent.
        backend.on("agentController/applyAgent", call -> {
            JsonObject member = call.needMember();
            JsonObject form = call.obj(call.args.size() - 1);
            if (agentOf(backend, Backend.r(member, "id")) != null) {
                throw new Fail(409, "您已经是代言人了");
            }
            Long codeId = form.has("verifyCodeId") ? Backend.r(form, "verifyCodeId") : null;
            String phone = Backend.s(form, "mobilePhone");
            if (codeId == null || !backend.checkCode(codeId, Backend.s(form, "verifyCode"))
                    || !backend.codePhone(codeId).equals(phone)) {
                throw new Fail(400, "验证码错误");
            }
            JsonObject agent = Backend.pick(form, "mobilePhone", "fullName", "identityNo", "bankCode",
                    "bankAccountNo", "bankRegion", "bankBranchName");
            agent.addProperty("memberId", Backend.r(member, "id"));
            agent.addProperty("agentNo", newAgentNo(backend));
            agent.addProperty("levelIconCount", 1);
            for (String sum : new String[] {"lastIncome", "unsettledIncome", "earnedIncome", "withdrawableAmount"}) {
                agent.addProperty(sum, 0);
            }
            agent.addProperty("agentQuota", 3);
            member.add("identityNo", form.get("identityNo"));
            member.add("fullname", form.get("fullName"));
            return Backend.pick(backend.insert("agents", agent), "id", "agentNo");
        });
        // [productId]: whether the member represents the product's shop.
        backend.on("agentController/isAgentedProduct", call -> {
            JsonObject product = backend.need("products", call.id(0), "商品");
            return represents(backend, agentOf(backend, call.memberId()), Backend.r(product, "shopId"));
        });
        // [agentNo, productId]: the nickname of the agent with that code, "" for none.
        backend.on("agentController/getValidNickname", call -> {
            JsonObject agent = call.str(0) == null ? null : agent(backend, call.str(0).trim());
            return agent == null ? "" : Backend.s(backend.need("members", Backend.r(agent, "memberId"), "会员"), "nickname");
        });
    }

    /** The member's agent row, or null for a member who is no agent. */
    static JsonObject agentOf(Backend backend, long memberId) {
        List<JsonObject> agents = backend.rows("agents", a -> Backend.r(a, "memberId") == memberId);
        return agents.isEmpty() ? null : agents.get(0);
    }

    static boolean represents(Backend backend, JsonObject agent, long shopId) {
        return agent != null && !backend.rows("agencies",
                a -> Backend.r(a, "agentId") == Backend.r(agent, "id") && Backend.r(a, "shopId") == shopId).isEmpty();
    }

    /** The agent the first argument names, which must be the caller's own. */
    private static JsonObject ownAgent(Call call) {
        JsonObject agent = call.backend.need("agents", call.id(0), "推客");
        if (Backend.r(agent, "memberId") != call.memberId()) {
            throw new Fail(403, "无权修改他人的设置");
        }
        return agent;
    }

    /** Sets the switch to the opposite of the value the app shows (its second argument). */
    private static boolean reverse(JsonObject agent, String field, Call call) {
        boolean value = !call.bool(1);
        agent.addProperty(field, value);
        return value;
    }

    /** The agent with this code, or null. */
    static JsonObject agent(Backend backend, String agentNo) {
        List<JsonObject> agents = backend.rows("agents", a -> agentNo.equalsIgnoreCase(Backend.s(a, "agentNo")));
        return agents.isEmpty() ? null : agents.get(0);
    }

    /** The caller's agent row, or the refusal a member who is no agent gets. */
    static JsonObject needAgent(Call call) {
        JsonObject agent = agentOf(call.backend, call.memberId());
        if (agent == null) {
            throw new Fail(403, "您还不是代言人");
        }
        return agent;
    }

    /** The agent's shop agencies (table agencies: agentId, shopId, agencyDate, figures). */
    static List<JsonObject> agencies(Backend backend, JsonObject agent) {
        return backend.rows("agencies", a -> Backend.r(a, "agentId") == Backend.r(agent, "id"));
    }

    /** A four-character code no agent has yet, e.g. "9DDJ". */
    private static String newAgentNo(Backend backend) {
        String letters = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        for (long n = backend.table("agents").size() * 7919L; ; n += 7919) {
            StringBuilder no = new StringBuilder();
            for (long v = n, i = 0; i < 4; i++, v /= letters.length()) {
                no.append(letters.charAt((int) (v % letters.length())));
            }
            if (backend.rows("agents", a -> no.toString().equals(Backend.s(a, "agentNo"))).isEmpty()) {
                return no.toString();
            }
        }
    }
}
