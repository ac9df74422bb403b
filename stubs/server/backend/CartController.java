/*
 * Replacement of the app's backend: cartController, over the member's cart rows (table cartProducts:
 * memberId, productId, productItemId, number, agentSymbol, ...).
 */
package backend;

import com.google.gson.JsonObject;

final class CartController {

    private CartController() {
    }

    static void register(Backend backend) {
        backend.on("cartController/findCartProductNum", call -> {
            int memberId = call.memberId();
            int count = 0;
            for (JsonObject row : backend.rows("cartProducts", c -> Backend.r(c, "memberId") == memberId)) {
                count += Backend.r(row, "number");
            }
            return count;
        });
    }
}
