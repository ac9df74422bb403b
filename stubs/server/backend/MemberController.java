/*
 * Replacement of the app's backend: memberController, the login, the profile update (the fields
 * the app sends, others left as they are), the registration (step1 checks the phone, sendSms/resendSms
 * send its code, step2 makes the member) and the member as the app reads it (MemberModel with its
 * agent and default address).
 */
package backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

final class MemberController {

    private MemberController() {
    }

    static void register(Backend backend) {
        backend.on("memberController/login", call -> {
            String username = call.str(0);
            String md5 = call.str(1);
            JsonObject member = username == null || md5 == null ? null : backend.login(username, md5);
            if (member == null) {
                throw new Fail(400, "用户名或密码错误");
            }
            call.header("Set-Cookie", "JSESSIONID=" + backend.openSession((int) Backend.r(member, "id")) + "; Path=/");
            return view(backend, member);
        });
        backend.on("memberController/logout", call -> {
            backend.closeSession(call.session());
            return true;
        });
        backend.on("memberController/updateProfile", call -> {
            JsonObject member = call.needMember();
            JsonObject changes = call.obj(0);
            for (String field : new String[] {"nickname", "sex", "region", "headImageUrl"}) {
                if (changes != null && changes.has(field) && !changes.get(field).isJsonNull()) {
                    member.add(field, changes.get(field));
                }
            }
            return true;
        });
        backend.on("memberController/step1", call -> usablePhone(backend, call.str(0)));
        backend.on("memberController/sendSms", call -> backend.sendCode(usablePhone(backend, call.str(0)), "register"));
        // Also resends the agent application's code (agentController/sendCode): one id space for all codes.
        backend.on("memberController/resendSms", call -> {
            backend.resendCode(call.id(0));
            return true;
        });
        backend.on("memberController/step2", call -> {
            long codeId = call.id(0);
            if (!backend.checkCode(codeId, call.str(1))) {
                throw new Fail(400, "验证码错误");
            }
            String phone = usablePhone(backend, backend.codePhone(codeId));
            if (call.str(2) == null || call.str(2).isEmpty()) {
                throw new Fail(400, "请输入密码");
            }
            JsonObject member = new JsonObject();
            member.addProperty("username", phone);
            member.addProperty("password", call.str(2));
            member.addProperty("nickname", phone);
            member.addProperty("mobilePhone", phone);
            member.addProperty("sex", "UNKNOWN");
            member.addProperty("official", false);
            member.addProperty("registerDevice", call.str(4));
            return view(backend, backend.insert("members", member));
        });
    }

    /** The phone, if it is a mobile number no member uses yet. */
    private static String usablePhone(Backend backend, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail(400, "手机号码格式不正确");
        }
        if (!backend.rows("members", m -> phone.equals(Backend.s(m, "mobilePhone"))
                || phone.equals(Backend.s(m, "username"))).isEmpty()) {
            throw new Fail(400, "该手机号已被注册");
        }
        return phone;
    }

    /** The member as the app's MemberModel reads it: no password; its agent and default address. */
    static JsonObject view(Backend backend, JsonObject member) {
        JsonObject view = Backend.pick(member, "id", "username", "nickname", "headImageUrl", "mobilePhone", "sex",
                "identityNo", "fullname", "levelIconUrl", "region");
        long id = Backend.r(member, "id");
        List<JsonObject> agents = backend.rows("agents", a -> Backend.r(a, "memberId") == id);
        view.add("agent", agents.isEmpty() ? JsonNull.INSTANCE : Backend.pick(agents.get(0), "id", "agentNo"));
        List<JsonObject> addresses = backend.rows("addresses",
                a -> Backend.r(a, "memberId") == id && Backend.b(a, "defaultAddress"));
        view.add("defaultAddress", addresses.isEmpty() ? JsonNull.INSTANCE : addresses.get(0));
        return view;
    }
}
