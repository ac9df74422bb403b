/*
 * Replacement of the app's backend: memberController, the login, the profile update (the fields
 * the app sends, others left as they are) and the member as the app reads it (MemberModel with its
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
