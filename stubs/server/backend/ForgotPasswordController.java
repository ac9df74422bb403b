/*
 * Replacement of the app's backend: forgotPasswordController. The member is found by username or
 * phone; an agent with a bank account on record first proves it (BANK_ACCOUNT), every other member
 * goes straight to the SMS code (MOBILE_PHONE); the code then lets the password be reset.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;

final class ForgotPasswordController {

    private ForgotPasswordController() {
    }

    static void register(Backend backend) {
        backend.on("forgotPasswordController/verifyMemberType", call -> {
            String name = call.str(0);
            List<JsonObject> found = backend.rows("members",
                    m -> name != null && (name.equals(Backend.s(m, "username")) || name.equals(Backend.s(m, "mobilePhone"))));
            if (found.isEmpty()) {
                throw new Fail(404, "该用户不存在");
            }
            JsonObject member = found.get(0);
            JsonObject agent = bankAgent(backend, Backend.r(member, "id"));
            JsonObject result = new JsonObject();
            result.addProperty("verifyingType", agent != null ? "BANK_ACCOUNT" : "MOBILE_PHONE");
            result.addProperty("memberId", Backend.r(member, "id"));
            result.addProperty("mobilePhone", Backend.s(member, "mobilePhone"));
            result.addProperty("bankCode", agent != null ? Backend.s(agent, "bankCode") : null);
            return result;
        });
        backend.on("forgotPasswordController/verifyBankAccount", call -> {
            JsonObject agent = bankAgent(backend, call.id(0));
            if (agent == null || !Backend.s(agent, "bankAccountNo").equals(call.str(1))) {
                throw new Fail(400, "银行卡号不正确");
            }
            return true;
        });
        backend.on("forgotPasswordController/sendVerifyCode", call -> {
            String phone = call.str(0);
            if (backend.rows("members", m -> phone != null && phone.equals(Backend.s(m, "mobilePhone"))).isEmpty()) {
                throw new Fail(404, "该手机号未注册");
            }
            return backend.sendCode(phone, "forgotPassword");
        });
        backend.on("forgotPasswordController/resendVerifyCode", call -> {
            backend.resendCode(call.id(0));
            return true;
        });
        backend.on("forgotPasswordController/isValidVerifyCode",
                call -> backend.checkCode(call.id(0), call.str(1)));
        backend.on("forgotPasswordController/resetPassword", call -> {
            if (!backend.checkCode(call.id(0), call.str(1))) {
                throw new Fail(400, "验证码错误");
            }
            String phone = backend.codePhone(call.id(0));
            for (JsonObject member : backend.rows("members", m -> phone.equals(Backend.s(m, "mobilePhone")))) {
                member.addProperty("password", call.str(2));
            }
            return true;
        });
    }

    /** The member's agent row, if it holds a bank account; else null. */
    private static JsonObject bankAgent(Backend backend, long memberId) {
        List<JsonObject> agents = backend.rows("agents",
                a -> Backend.r(a, "memberId") == memberId && Backend.s(a, "bankAccountNo") != null);
        return agents.isEmpty() ? null : agents.get(0);
    }
}
