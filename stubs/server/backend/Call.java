/*
 * Replacement of the app's backend: one RPC call, with its positional `args` (numbers and numeric
 * strings alike where an id is read) and the member its cookie names.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {

    public final Backend backend;
    public final String path;
    public final JsonArray args;
    final Map<String, String> cookie;
    final Map<String, String> replyHeaders = new LinkedHashMap<>();

    Call(Backend backend, String path, JsonArray args, Map<String, String> cookie) {
        this.backend = backend;
        this.path = path;
        this.args = args;
        this.cookie = cookie;
    }

    /** The i-th argument, null where it is missing or JSON null. */
    public JsonElement arg(int i) {
        JsonElement value = i < args.size() ? args.get(i) : null;
        return value == null || value.isJsonNull() ? null : value;
    }

    public boolean has(int i) {
        return arg(i) != null;
    }

    /** An id or number argument, sent as a number or a numeric string. */
    public long id(int i) {
        JsonElement value = arg(i);
        if (value == null) {
            throw new Fail(400, "参数错误");
        }
        try {
            return value.getAsJsonPrimitive().isNumber() ? value.getAsLong()
                    : Long.parseLong(value.getAsString().trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "参数错误");
        }
    }

    public int integer(int i) {
        return (int) id(i);
    }

    public String str(int i) {
        JsonElement value = arg(i);
        return value == null ? null : value.getAsString();
    }

    public boolean bool(int i) {
        JsonElement value = arg(i);
        return value != null && value.getAsBoolean();
    }

    public JsonObject obj(int i) {
        JsonElement value = arg(i);
        return value == null ? null : value.getAsJsonObject();
    }

    public JsonArray list(int i) {
        JsonElement value = arg(i);
        return value == null ? new JsonArray() : value.getAsJsonArray();
    }

    /** The member the request's cookie names, or null for a guest. */
    public JsonObject member() {
        return backend.memberOf(cookie);
    }

    /** The member, or the refusal a member-only endpoint gives a guest. */
    public JsonObject needMember() {
        JsonObject member = member();
        if (member == null) {
            throw new Fail(401, "请先登录");
        }
        return member;
    }

    public int memberId() {
        return (int) Backend.r(needMember(), "id");
    }

    public String session() {
        return cookie.get("JSESSIONID");
    }

    /** A header for the reply, such as the login's Set-Cookie. */
    public void header(String name, String value) {
        replyHeaders.put(name, value);
    }
}
