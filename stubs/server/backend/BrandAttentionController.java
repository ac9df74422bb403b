/*
 * Replacement of the app's backend: brandAttentionController, the member's followed brands (table
 * brandAttentions {memberId, brandId, createTime}); a brand's `number` is its count of followers.
 */
package backend;

final class BrandAttentionController {

    private BrandAttentionController() {
    }

    static void register(Backend backend) {
        backend.on("brandAttentionController/del", call ->
                !ProductAttentionController.follow(backend, "brandAttentions", "brandId", call.memberId(), call.id(0), false));
        backend.on("brandAttentionController/brands", call -> ProductAttentionController.followedWithCount(backend, "brandAttentions", "brandId",
                "brands", "brandName", call));
    }
}
