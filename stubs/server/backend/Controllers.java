/*
 * Replacement of the app's backend: the list of its controllers, each in its own file, each
 * registering the paths it serves.
 */
package backend;

final class Controllers {

    private Controllers() {
    }

    static void register(Backend backend) {
        MemberController.register(backend);
        CartController.register(backend);
        OrderController.register(backend);
        SocialFriendController.register(backend);
        SocialFeedController.register(backend);
        SocialAgentController.register(backend);
        SocialMineController.register(backend);
        ImpeachmentController.register(backend);
        AgentController.register(backend);
        ShopController.register(backend);
        SocialShareController.register(backend);
        SocialContactsController.register(backend);
        CourseController.register(backend);
        ArticlePages.register(backend);
        SchemeController.register(backend);
        CategoryController.register(backend);
        ProductController.register(backend);
        ActivityController.register(backend);
        ProductAttentionController.register(backend);
        ShopAttentionController.register(backend);
        BrandAttentionController.register(backend);
        BrowsedLogController.register(backend);
        AgentShopController.register(backend);
        ProductPages.register(backend);
        ForgotPasswordController.register(backend);
        AppController.register(backend);
        AddressController.register(backend);
        PaymentController.register(backend);
        EvaluationController.register(backend);
        ChatController.register(backend);
        AgentHelper.register(backend);
    }
}
