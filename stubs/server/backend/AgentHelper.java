/*
 * Replacement of the app's backend: agentHelper, the agent's own figures, bank account, shop
 * agencies and withdrawals (table withdrawals: agentId, amount, verifyCodeId, status, bank account).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

final class AgentHelper {

    private static final String[] BANK_ACCOUNT = {"fullName", "identityNo", "bankCode", "bankAccountNo",
        "bankRegion", "bankBranchName"};

    private AgentHelper() {
    }

    static void register(Backend backend) {
        backend.on("agentHelper/summary", call -> Backend.pick(AgentController.needAgent(call), "id", "agentNo",
                "mobilePhone", "levelIconCount", "lastIncome", "unsettledIncome", "earnedIncome", "withdrawableAmount"));
        backend.on("agentHelper/getBankAccount", call -> {
            JsonObject agent = AgentController.needAgent(call);
            JsonObject view = Backend.pick(agent, BANK_ACCOUNT);
            view.add("withdrawableAmount", agent.get("withdrawableAmount"));
            return view;
        });
        // [AlteringAgent]: the bank region comes as a code (bankRegion) or as the picker's text (region).
        backend.on("agentHelper/updateBankAccount", call -> {
            JsonObject agent = AgentController.needAgent(call);
            JsonObject form = call.obj(0);
            if (!form.has("bankRegion") && form.has("region")) {
                form.addProperty("bankRegion", regionCode(backend, Backend.s(form, "region")));
            }
            for (String field : BANK_ACCOUNT) {
                String value = Backend.s(form, field);
                if (value == null || value.trim().isEmpty()) {
                    throw new Fail(400, "请填写完整的银行卡信息");
                }
                agent.addProperty(field, value.trim());
            }
            return true;
        });
        backend.on("agentHelper/sendWithdrawVerifyCode", call -> {
            JsonObject agent = AgentController.needAgent(call);
            BigDecimal amount = call.arg(0) == null ? BigDecimal.ZERO : call.arg(0).getAsBigDecimal();
            if (Backend.s(agent, "bankAccountNo") == null) {
                throw new Fail(400, "请先绑定银行卡");
            }
            checkAmount(agent, amount);
            JsonObject withdrawal = Backend.pick(agent, BANK_ACCOUNT);
            withdrawal.addProperty("agentId", Backend.r(agent, "id"));
            withdrawal.addProperty("amount", amount);
            withdrawal.addProperty("verifyCodeId", backend.sendCode(Backend.s(agent, "mobilePhone"), "withdraw"));
            withdrawal.addProperty("status", "UNVERIFIED");
            withdrawal.addProperty("createTime", System.currentTimeMillis());
            return backend.insert("withdrawals", withdrawal).get("verifyCodeId");
        });
        backend.on("agentHelper/resendWithdrawVerifyCode", call -> {
            backend.resendCode(Backend.r(withdrawal(call), "verifyCodeId"));
            return true;
        });
        // [verificationId, code]: the code checked, the sum leaves the withdrawable amount.
        backend.on("agentHelper/verifyWithdraw", call -> {
            JsonObject withdrawal = withdrawal(call);
            if (!backend.checkCode(Backend.r(withdrawal, "verifyCodeId"), call.str(1))) {
                throw new Fail(400, "验证码错误");
            }
            JsonObject agent = AgentController.needAgent(call);
            BigDecimal amount = withdrawal.get("amount").getAsBigDecimal();
            checkAmount(agent, amount);
            agent.addProperty("withdrawableAmount", AgentShopController.money(agent, "withdrawableAmount").subtract(amount));
            withdrawal.addProperty("status", "APPLIED");
            return true;
        });
        backend.on("agentHelper/getAgentedShopStat", call -> {
            JsonObject agency = needAgency(call);
            JsonObject shop = backend.need("shops", Backend.r(agency, "shopId"), "店铺");
            JsonObject stat = Backend.pick(agency, "agencyDate", "saleNum", "latestSaleNum", "agentCommission",
                    "latestAgentCommission", "latestRefundRate");
            stat.add("refundRate", shop.get("refundRate"));
            stat.addProperty("statusFlag", AgentShopController.statusOf(shop));
            return stat;
        });
        backend.on("agentHelper/deleteShopAgency", call -> {
            JsonObject agency = needAgency(call);
            return backend.delete("agencies", a -> a == agency);
        });
    }

    private static void checkAmount(JsonObject agent, BigDecimal amount) {
        if (amount.signum() <= 0 || amount.compareTo(AgentShopController.money(agent, "withdrawableAmount")) > 0) {
            throw new Fail(400, "提现金额超出可提现余额");
        }
    }

    /** The caller's unverified withdrawal under the code id of args[0]. */
    private static JsonObject withdrawal(Call call) {
        long agentId = Backend.r(AgentController.needAgent(call), "id");
        long codeId = call.has(0) ? call.id(0) : -1;
        List<JsonObject> rows = call.backend.rows("withdrawals", w -> Backend.r(w, "agentId") == agentId
                && Backend.r(w, "verifyCodeId") == codeId && "UNVERIFIED".equals(Backend.s(w, "status")));
        if (rows.isEmpty()) {
            throw new Fail(400, "验证码已失效，请重新获取");
        }
        return rows.get(0);
    }

    private static JsonObject needAgency(Call call) {
        JsonObject agency = AgentShopController.agency(call.backend, AgentController.needAgent(call), call.id(0));
        if (agency == null) {
            throw new Fail(404, "您未代言该店铺");
        }
        return agency;
    }

    /** The leaf region code whose name ends the picker's text ("北京市 市辖区 朝阳区"), else the text. */
    private static String regionCode(Backend backend, String text) {
        String name = text.trim().substring(text.trim().lastIndexOf(' ') + 1);
        for (JsonElement region : backend.table("regions")) {
            if (name.equals(Backend.s(region.getAsJsonObject(), "value"))) {
                return Backend.s(region.getAsJsonObject(), "code");
            }
        }
        return text;
    }
}
