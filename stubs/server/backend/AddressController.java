/*
 * Replacement of the app's backend: addressController, over the member's addresses (table
 * addresses: memberId, recipient, phone, region (a leaf code of the app's region table), detail,
 * defaultAddress); a member has at most one default address.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class AddressController {

    private AddressController() {
    }

    static void register(Backend backend) {
        backend.on("addressController/addressList", call -> {
            int memberId = call.memberId();
            JsonArray list = new JsonArray();
            for (JsonObject address : backend.rows("addresses", a -> Backend.r(a, "memberId") == memberId)) {
                list.add(view(backend, address));
            }
            return list;
        });
        backend.on("addressController/findDefaultAddress", call -> {
            int memberId = call.memberId();
            List<JsonObject> addresses = backend.rows("addresses",
                    a -> Backend.r(a, "memberId") == memberId && Backend.b(a, "defaultAddress"));
            return addresses.isEmpty() ? null : view(backend, addresses.get(0));
        });
        backend.on("addressController/add", call -> {
            int memberId = call.memberId();
            JsonObject address = new JsonObject();
            address.addProperty("memberId", memberId);
            fill(address, call.obj(0));
            backend.insert("addresses", address);
            return makeDefault(backend, address, Backend.b(call.obj(0), "defaultAddress")
                    || backend.rows("addresses", a -> Backend.r(a, "memberId") == memberId).size() == 1);
        });
        backend.on("addressController/update", call -> {
            JsonObject address = own(backend, call.memberId(), call.id(0));
            fill(address, call.obj(1));
            return makeDefault(backend, address, Backend.b(call.obj(1), "defaultAddress"));
        });
        backend.on("addressController/settingDefault", call ->
                makeDefault(backend, own(backend, call.memberId(), call.id(0)), true));
        backend.on("addressController/delete", call -> {
            JsonObject address = own(backend, call.memberId(), call.id(0));
            return backend.delete("addresses", a -> a == address);
        });
    }

    /** The member's address with this id, or a 404. */
    static JsonObject own(Backend backend, int memberId, long id) {
        JsonObject address = backend.need("addresses", id, "收货地址");
        if (Backend.r(address, "memberId") != memberId) {
            throw new Fail(404, "收货地址不存在");
        }
        return address;
    }

    private static void fill(JsonObject address, JsonObject sent) {
        for (String field : new String[] {"recipient", "phone", "region", "detail"}) {
            String value = Backend.s(sent, field);
            if (value == null || value.trim().isEmpty()) {
                throw new Fail(400, "请填写完整的收货地址");
            }
            address.addProperty(field, value.trim());
        }
        address.addProperty("defaultAddress", Backend.b(address, "defaultAddress"));
    }

    private static JsonObject makeDefault(Backend backend, JsonObject address, boolean isDefault) {
        if (isDefault) {
            for (JsonObject other : backend.rows("addresses", a -> Backend.r(a, "memberId") == Backend.r(address, "memberId"))) {
                other.addProperty("defaultAddress", other == address);
            }
        }
        return view(backend, address);
    }

    /** The address as the app's AddressModel reads it, with its region's name. */
    static JsonObject view(Backend backend, JsonObject address) {
        JsonObject view = Backend.pick(address, "id", "recipient", "phone", "region", "detail", "defaultAddress");
        view.addProperty("regionName", ProductController.regionName(backend, Backend.s(address, "region")));
        return view;
    }
}
