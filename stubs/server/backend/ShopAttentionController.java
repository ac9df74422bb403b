/*
 * Replacement of the app's backend: shopAttentionController, the member's followed shops (table
 * shopAttentions {memberId, shopId, createTime}); a shop's `number` is its count of followers.
 */
package backend;

final class ShopAttentionController {

    private ShopAttentionController() {
    }

    static void register(Backend backend) {
        backend.on("shopAttentionController/isAttened", call ->
                ProductAttentionController.follows(backend, "shopAttentions", "shopId", call.memberId(), call.id(0)));
        backend.on("shopAttentionController/reverse", call ->
                ProductAttentionController.follow(backend, "shopAttentions", "shopId", call.memberId(), call.id(0), !call.bool(1)));
        backend.on("shopAttentionController/del", call ->
                !ProductAttentionController.follow(backend, "shopAttentions", "shopId", call.memberId(), call.id(0), false));
        backend.on("shopAttentionController/shops", call -> ProductAttentionController.followedWithCount(backend, "shopAttentions", "shopId",
                "shops", "shopName", call));
    }
}
