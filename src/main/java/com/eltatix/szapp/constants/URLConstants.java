/*
 * Holds the string settings for the app's network code: two mutable session slots, several base
 * hosts with an RPC invoke path, image-service bases, header text, and a long list of server paths
 * grouped by controller. Bases and paths are kept apart, so a full address is formed by joining
 * one base with one path. Every path begins with a slash, and every base ends without one, so a
 * plain join yields exactly one slash. Every field except COOKIE and JSESSIONID is a final
 * compile-time constant, so Java inlines its value into each class that reads it. Nothing here
 * performs I/O or checks a value.
 */
package com.eltatix.szapp.constants;

/**
 * The class is final and all its members are static, so the values are read through the class
 * name, as in URLConstants.LOGIN_URL, and the class cannot be subclassed.
 */
public final class URLConstants {


	/**
	 * COOKIE and JSESSIONID are the only non-final fields. They start as empty strings, and any
	 * code can reassign them, so each acts as one process-wide value: every reader sees whatever
	 * the latest write stored. Because they are not constants, readers fetch the current value at
	 * run time rather than holding an inlined copy.
	 */
	public static String COOKIE = "";
	public static String JSESSIONID = "";

	/**
	 * RPC_URL, FUNC_URL and DEV_URL are alternative hosts. Each is joined below with the same
	 * invoke suffix to form RPC_SERVER_URL, FUNC_SERVER_URL and DEV_SERVER_URL, so changing the
	 * target server means choosing a different server constant, not editing any path.
	 */
	public final static String RPC_URL = "http://www.shop.example";

	public final static String FUNC_URL = "http://test.shop.example";
	public final static String DEV_URL = "http://192.168.8.137";

	/**
	 * The value is the concatenation of two constants, so the result is itself a compile-time
	 * constant: the host followed by /fep/rpc/invoke. It is inlined into callers, so changing
	 * RPC_URL requires rebuilding every class that reads RPC_SERVER_URL, not just this one.
	 */
	public final static String RPC_SERVER_URL = RPC_URL + "/fep/rpc/invoke";
	/**
	 * Uses the same literal suffix as RPC_SERVER_URL and FUNC_SERVER_URL. The suffix is typed out
	 * on each of the three lines rather than shared, so a change to it has to be repeated on all
	 * three.
	 */
	public final static String DEV_SERVER_URL =  DEV_URL + "/fep/rpc/invoke";

	/**
	 * A header name, paired with ACCEPT_ENCODE, which holds a charset name. That is the kind of
	 * value the Accept-Charset header carries, not a content encoding.
	 */
	public final static String ACCEPT_CHARSET = "Accept-Charset";
	public final static String ACCEPT_ENCODE = "utf-8";

	/**
	 * Final like the paths, so the key is compiled into every reader. Supplying a different key
	 * means editing this line and rebuilding. COOKIE and JSESSIONID, by contrast, can be changed
	 * at run time.
	 */
	public final static String FLICKR_API_KEY = "ADD_API_KEY_HERE";

	public final static String FUNC_SERVER_URL = FUNC_URL + "/fep/rpc/invoke";
	/**
	 * FUNC_IMAGE_URL and DEV_IMAGE_URL hold identical text, so the test and development setups
	 * share one image host. IMAGE_URL below points to a different host.
	 */
	public final static String FUNC_IMAGE_URL =  "http://imgb.test.shop.example:8080/imgb";
	public final static String DEV_IMAGE_URL =  "http://imgb.test.shop.example:8080/imgb";

	public final static String IMAGE_URL = "http://imgb.shop.example:8081/imgb";
	/**
	 * This path belongs to the image service, not the RPC server. Appended to an image base, which
	 * has no trailing slash, it gives that base followed by /image/upload.
	 */
	public final static String IMAGE_UPLOAD = "/image/upload";

	/**
	 * From here on each value is a path only, with no host, so it means nothing until joined to a
	 * base. The first segment names the server-side controller that handles the request, which is
	 * the surest way to group these constants.
	 */
	public final static String LOGIN_URL = "/memberController/login";
	public final static String RESEND_SMS_URL = "/memberController/resendSms";
	public final static String SEND_SMS_URL = "/memberController/sendSms";
	public final static String IS_EXISTING_PHONE = "/memberController/isExistingPhone";
	public final static String STEP1_URL = "/memberController/step1";
	public final static String STEP2_URL = "/memberController/step2";
	public final static String FIND_RESEND_EMAIL_URL = "/memberController/resendEmail";
	public final static String UPDATE_PROFILE = "/memberController/updateProfile";

	/**
	 * Four numbered password-reset paths under memberController. A separate set of paths on
	 * forgotPasswordController appears further down, and no path string is shared between the two
	 * sets.
	 */
	public final static String FIND_PW_STEP1_URL = "/memberController/forgotPasswordStep1"; //找回密码
	public final static String FIND_PW_STEP2_URL = "/memberController/forgotPasswordStep2";
	public final static String FIND_PW_STEP3_URL = "/memberController/forgotPasswordStep3";
	public final static String FIND_PW_STEP4_URL = "/memberController/forgotPasswordStep4";

	/**
	 * Unlike the controller paths, this one sits under /mobile, as do PRODUCT_DETAIL_URL,
	 * ARTICLE_URL and SHOP_URL.
	 */
	public final static String AGREEMENT_URL = "/mobile/member/agreement";

	public final static String LOGOUT_URL = "/memberController/logout";
	public final static String FLOORS_URL = "/schemeController/getHomeActivityBlock";
	public final static String ACTIVITY_FLOORS_URL = "/schemeController/getHomeActivity";
	public final static String CAROUSELGROUPS_URL = "/schemeController/getHomeCarousels";
	public final static String GET_RECOMMENDED_PRODUCTS = "/schemeController/getRecommendedProducts";
	public final static String CHECK_VERSION = "/appController/checkVersion";

	public final static String GET_RECOMMENDED_PRODUCT_BLOCK_TITLE = "/schemeController/getRecommendedProductBlockTitle";
	public final static String GET_LEVEL2_CATEGORY_LIST = "/schemeController/getLevel2CategoryList";
	public final static String GET_LEVEL3_CATEGORY_LIST = "/schemeController/getLevel3CategoryList";
	public final static String EXCLUSIVE_PRODUCTS_URL = "/schemeController/getHomeExclusiveProducts";
	public final static String GET_HOME_SHORTCUTS = "/schemeController/getHomeShortcuts";
	public final static String GET_UI_SCHEME_URL = "/shopController/getUiScheme";
	public final static String ADDRESS_LIST_URL= "/addressController/addressList";
	public final static String UPDATE_ADDRESS_URL = "/addressController/update";
	public final static String ADD_ADDRESS_URL = "/addressController/add";
	public final static String DEL_ADDRESS_URL = "/addressController/delete";
	public final static String SETTING_DEFAULT_ADDRESS_URL = "/addressController/settingDefault";
	public final static String GET_DEFAULT_ADDRESS = "/addressController/findDefaultAddress";

	public final static String GET_NATIONAL_REGION_OPTION_URL = "/regionOptionController/getNationalRegionOption";
	/**
	 * Listing paths for brand, shop and product attention. Brands have only a list path and a del
	 * path in this class. Shops and products each also have add, an is-check and reverse paths.
	 */
	public final static String FIND_ATTENTION_BRANDS_URL = "/brandAttentionController/brands";//关注列表
	public final static String FIND_ATTENTION_SHOPS_URL = "/shopAttentionController/shops";//关注列表
	public final static String FIND_ATTENTION_PRODUCTS_URL = "/productAttentionController/products";//关注列表

	public final static String GET_FILTERS_URL = "/productController/getFilters";
	public final static String CATEGORIES_URL = "/schemeController/getCategories";
	public final static String CATALOG_URL = "/categoryController/findByParentId";
	public final static String SELECT_ORDER_BY_ID_URL = "/orderController/findOrderById";
	public final static String SUBMIT_URL = "/orderController/toSubmit";

	public final static String CANCEL_ORDER_URL = "/orderController/cancelOrder";
	public final static String CONFIRM_ORDER_URL = "/orderController/confirmOrder";
	public final static String SUBMIT_ORDER_URL = "/orderController/submit";
	public final static String DEL_ORDER_URL = "/orderController/deleteOrder";
	public final static String ORDERPRODUCTSOFMEBER = "/orderController/findOrderProductsOfMember";
	public final static String GET_BANKCODEMAP = "/agentController/getBankCodeMap";
	public final static String FIND_ORDERS_BY_STATUS = "/orderController/findOrdersByStatus";
	public final static String DEL_ATTENTION_BRAND_URL = "/brandAttentionController/del";

	public final static String ISATTENED_SHOP_URL = "/shopAttentionController/isAttened";//判断关注店铺
	public final static String ADD_ATTENTION_SHOP_URL = "/shopAttentionController/add";//关注店铺
	public final static String DEL_ATTENTION_SHOP_URL = "/shopAttentionController/del";//取消关注店铺
	public final static String REVERSE_ATTENTION_SHOP_URL = "/shopAttentionController/reverse";

	public final static String ADD_ATTENTION_PRODUCT_URL = "/productAttentionController/add";//关注
	public final static String DEL_ATTENTION_PRODUCT_URL = "/productAttentionController/del";//取消关注
	public final static String ISATTENTIVE_PRODUCT_URL = "/productAttentionController/isAttentive";//判断是否关注
	public final static String REVERSE_PRODUCT_ATTENTION_URL = "/productAttentionController/reverse";


	public final static String GET_ONLINEPRODUCT_BY_ID = "/productController/getOnlineProductById";//商品详细信息
	public final static String IS_AGENT_NO_URL = "/productController/isAgentNO";//判断是否是代理商

	public final static String GET_AGENT_NO_URL = "/productController/getAgentNO";//获取代理商品
	/**
	 * GET_AGENT_PRICE_ITEMID_URL and GET_AGENT_PRICE_BY_NORMS_URL hold the same path, so both
	 * names reach one endpoint. Any difference between the two calls can only come from what is
	 * sent with the request.
	 */
	public final static String GET_AGENT_PRICE_ITEMID_URL = "/productController/getAgentPrice"; //获取代理价格
	public final static String GET_AGENT_PRICE_BY_NORMS_URL = "/productController/getAgentPrice";//获取某个规格的商品的代理价格
	public final static String GET_ORDERPRODUCT_BY_ORDERID_URL = "/evaluationController/getOrderProductByOrderId";
	public final static String GET_EVALUATION_BY_PRODUCTID = "/productController/getEvaluationByProductId";
	public final static String IS_AGENTED_SHOP = "/agentController/isAgentedShop";
    public final static String GET_GATEWAYS = "/paymentController/getGateways";
	public final static String GET_SHOP_CATEGORY_URL = "/shopController/getShopProductCategoryByShopId";
	public final static String GET_SHOP_ONLINEPRODUCTS_URL = "/shopController/getShopOnlineProducts";
	public final static String GET_SHOP_BY_ID_URL = "/shopController/getShopById";//根据ID获取店铺详情
	public final static String GET_ONLINE_PRODUCT = "/productController/getOnlineProduct";
	public final static String IS_AGENTED_PRODUCT = "/agentController/isAgentedProduct";//判断代理商品
	public final static String GET_ONLINEPRODUCTS_URL = "/productController/getOnlineProducts";
	public final static String GET_LOG_ISTICS_MESSAGES = "/orderController/getLogisticsMessages";//获取物流消息
	public final static String GET_SCORECOUNT_BY_PRODUCTID = "/productController/getScoreCountByProductId"; //获取商品评分
	public final static String AGENTED_SHOPS = "/socialAgentController/agentedShops";
	public final static String MY_AGENT_ITEMS = "/socialMineController/myAgentItems";
	public final static String FEED_APPROVALS_TO_ME = "/socialFeedController/approvalsToMe";
	/**
	 * The agentHelper paths cover the summary, bank account, withdraw verification, shop agency
	 * deletion and agented shop stats. They are spread across several places in this class, so
	 * search by controller segment when changing this group.
	 */
	public final static String SUMMARY = "/agentHelper/summary";
	public final static String UPDATEBANKACCOUNT = "/agentHelper/updateBankAccount";
	public final static String VERIFYWITHDRAW = "/agentHelper/verifyWithdraw";

	public final static String SENDWITHDRAWVERIFYCODE = "/agentHelper/sendWithdrawVerifyCode";
	/**
	 * Password-reset paths on forgotPasswordController. There are separate verify calls for member
	 * type, mobile phone, email, username and bank account, plus paths to check, send and resend a
	 * verify code and to reset the password.
	 */
	public final static String FORGOT_VERIFYMEMBERTYPE ="/forgotPasswordController/verifyMemberType";
	public final static String FORGOT_VERIFYMOBILEPHONE = "/forgotPasswordController/verifyMobilePhone";
	public final static String FORGOT_VERIFYEMAIL = "/forgotPasswordController/verifyEmail";

	public final static String FORGOT_VERIFYUSERNAME = "/forgotPasswordController/verifyUsername";
	public final static String FORGOT_VERIFYBANKACCOUNT = "/forgotPasswordController/verifyBankAccount";

	public final static String FORGOT_ISVALIDVERIFYCODE = "/forgotPasswordController/isValidVerifyCode";

	public final static String FORGOT_RESENDVERIFYCODE = "/forgotPasswordController/resendVerifyCode";

	public final static String FORGOT_RESETPASSWORD = "/forgotPasswordController/resetPassword";
	public final static String FORGOT_SENDVERIFYCODE = "/forgotPasswordController/sendVerifyCode";

	public final static String GET_BANK_ACCOUNT = "/agentHelper/getBankAccount";
	public final static String RESENDWITHDRAWVERIFCODE = "/agentHelper/resendWithdrawVerifyCode";
	public final static String SEND_CODE = "/agentController/sendCode";

	public final static String APPLY_AGENT = "/agentController/applyAgent";

	/**
	 * Cart paths on cartController. GET_GROUP_ALTERING_PURCHASES, declared much further down, also
	 * targets cartController, so the cart calls are not all in this block.
	 */
	public final static String CARTPRODUCT_DELETE = "/cartController/delete";
	public final static String CARTPRODUCT_MERGE = "/cartController/merge";

	public final static String GET_CARTPRODUCT_BY_MEMBERID = "/cartController/getCartProduct";
	public final static String CARTPRODUCT_Add = "/cartController/add";
	public final static String FIND_CARTPRODUCT_NUM = "/cartController/findCartProductNum";
	public final static String UPDATE_PRODUCT_NUMBER = "/cartController/updateProductNumber";
	public final static String UPDATE_AGENT_SYMBOL = "/cartController/updateAgentSymbol";
	/**
	 * The browsed-log group spans two controllers. The merge call is on productController, while
	 * the list, list-by-ids and delete calls are on browsedLogController.
	 */
	public final static String MERGE_BROWSEDLOG_URL = "/productController/mergeBrowsedProduct";
	public final static String BROWSEDLOG_LIST_URL = "/browsedLogController/getBrowsedProductsOfMember";
	public final static String BROWSEDLOG_LIST_BY_IDS_URL = "/browsedLogController/getBrowsedProductsByIds";
	public final static String DEL_BROWSEDLOG_URL = "/browsedLogController/del";

	public final static String GET_DETAIL = "/productController/getDetail";
	public final static String GET_PUBLICITY = "/agentController/getPublicity";
	public final static String ADD_AGENTSHOP = "/agentShopController/addAgentShop";

	public final static String GET_MOBILE_SPECIAL = "/productController/getMobileSpecial";
	/**
	 * PRODUCT_SHARE_TOP and SHOP_SHARE_TOP both end in getSharedTop. Only the controller segment,
	 * productController or shopController, tells them apart.
	 */
	public final static String PRODUCT_SHARE_TOP = "/productController/getSharedTop";
	public final static String ORDER_STATUS_COUNT_URL = "/orderController/findOrderCount";
	public final static String GET_VALID_NICKNAME = "/agentController/getValidNickname";
	public final static String HAS_AGENTED_SHOP = "/agentController/hasAgentedShop";
	public final static String GET_NONCLIENT_MOBILEPHONES = "/socialContactsController/getNonclientMobilePhones";
	public final static String GET_FRIEND_CONFIG = "/socialContactsController/getFriendConfig";
	public final static String GET_REQUEST_PARAMS = "/paymentController/getRequestParams";
	public final static String COUNT_FRIEND_REQUEST = "/socialContactsController/countFriendRequest";
	public final static String FIND_CHAT_LOG= "/chatController/findChatLog";
	public final static String IS_ONLINE = "/chatController/isOnline";
	public final static String DELETE_SHOP_AGENCY = "/agentHelper/deleteShopAgency";
	public final static String GENT_AGENTED_SHOP_STAT = "/agentHelper/getAgentedShopStat";
	public final static String FIND_UNEVALUATED_ORDERS = "/orderController/findUnevaluatedOrders";

	public final static String HAS_PAID_ORDER = "/orderController/hasPaidOrder";
	public final static String EVALUATION_URL = "/evaluationController/evaluate";
	public final static String ADD_EVALUATION_URL = "/evaluationController/add";

	//首页文章
	public final static String FEED = "/socialFeedController/feed";
	/**
	 * Both this and COMMENTS end in /comments, but they sit on socialFeedController and
	 * socialShareController respectively. The same split holds for FEED_APPROVALS_TO_ME versus
	 * APPROVALS_TO_ME, so the feed and share variants are distinct endpoints.
	 */
	public final static String FEED_COMMENTS = "/socialFeedController/comments";

	//文章详情
	public final static String APPROVE = "/socialFeedController/approve";

	public final static String GET_SHOPD_ETAIL = "/agentShopController/getShopDetail";
	/**
	 * Ends with a slash, as do ARTICLE_URL and SHOP_URL, so an identifier can be appended directly
	 * without adding a separator.
	 */
	public final static String PRODUCT_DETAIL_URL = "/mobile/product/";

	public final static String REPLIES_TO_ME = "/socialFeedController/repliesToMe";

	public final static String ARTICLE_URL = "/mobile/article/";
	public final static String SHOP_URL = "/mobile/shop/";
	public final static String MEMBER_FEEDS = "/socialFeedController/memberFeeds";
	public final static String PARTICIPATED = "/socialFeedController/participated";
	public final static String VISIBLE_FEEDS = "/socialFeedController/visibleFeeds";

	public final static String NOTION = "/socialShareController/notion";
	public final static String DELETE_NOTION = "/socialShareController/deleteNotion";
	public final static String NOTIONS = "/socialShareController/notions";
	/**
	 * FEED_ADD_COMMENT and ADD_COMMENT share the final segment addComment but target the feed and
	 * share controllers respectively. ADD_COMMENT_REPLY sits on the feed controller.
	 */
	public final static String FEED_ADD_COMMENT = "/socialFeedController/addComment";
	public final static String VISIBLE_NOTIONS = "/socialShareController/visibleNotions";

	//评论文章
	public final static String ADD_COMMENT = "/socialShareController/addComment";
	public final static String ADD_COMMENT_REPLY = "/socialFeedController/addCommentReply";
	public final static String APPROVALS_TO_ME = "/socialShareController/approvalsToMe";
	public final static String COMMENTS_TO_ME = "/socialShareController/commentsToMe";
	public final static String COMMENTS = "/socialShareController/comments";
	public final static String REVERSE_APPROVED = "/socialShareController/reverseApproved";
	public final static String REVERSE_ARTICLE_FAVORITE = "/socialShareController/reverseArticleFavorite";

	/**
	 * PRODUCTSHARED and PRODUCTSIMPLESHARED, declared further down, hold the same path, so both
	 * names reach one endpoint.
	 */
	public final static String PRODUCTSHARED = "/socialShareController/productShared";
	public final static String COUNT_ABOUT_ME= "/socialShareController/countAboutMe";
	public final static String SUBSCRIBE_ARTICLE_CHANNEL= "/socialContactsController/subscribeArticleChannel";
	/**
	 * FIND_FRIEND_MEMBERS, FIND_FRIEND_MEMBER and FIND_OFFICIAL_FRIENDS are on
	 * socialContactsController. Names that start with FRIEND_, such as FRIEND_FIND_MEMBERS,
	 * FRIEND_FIND_MEMBER and FRIEND_FIND_OFFICIAL, are on socialFriendController. The names differ
	 * mainly in word order, so check the controller segment before swapping one for another.
	 */
	public final static String FIND_FRIEND_MEMBERS = "/socialContactsController/findFriends";
	public final static String FIND_RELATED_REQUEST = "/socialContactsController/findRelatedRequestFriends";
	public final static String FIND_FRIEND_MEMBER = "/socialContactsController/findMember";
	public final static String FIND_OFFICIAL_FRIENDS = "/socialContactsController/findOfficialFriends";
	public final static String PRODUCTSIMPLESHARED = "/socialShareController/productShared";
	public final static String ALLNOTIONS = "/socialShareController/findNotions";
	public final static String FIND_ARTICLE_CHANNELS = "/socialContactsController/findArticleChannels";
	/**
	 * Also ends in findMembers, like FRIEND_FIND_MEMBERS, but on socialContactsController, so the
	 * two are separate endpoints.
	 */
	public final static String FIND_STRANGEMEMBERS = "/socialContactsController/findMembers";
	public final static String PULL_FRIEND_BLACK = "/socialContactsController/pullFriendBlack";
	public final static String REQUEST_TO_BEFRIEND = "/socialContactsController/requestToBeFriend";
	public final static String DELETE_FRIEND = "/socialContactsController/deleteFriend";



	public final static String ACCEPT_FRIEND_REQUEST = "/socialContactsController/acceptFriendRequest";
	public final static String DELETE_FRIEND_REQUEST = "/socialContactsController/deleteFriendRequest";

	public final static String FIND_FRIEND_AGENT_ITEMS = "/socialAgentController/findFriendAgentItems";
	public final static String FIND_FRIEND_OWNED_AGENT_ITEMS = "/socialAgentController/findOwnedAgentItems";
	/**
	 * Course paths on courseController cover previous and next navigation plus attention add,
	 * check, delete and list. COURSE_FIND, near the end of the class, belongs to the same
	 * controller.
	 */
	public final static String GET_PREVIOUSANDNEXT = "/courseController/getPreviousAndNext";
	public final static String ATTENTION_ADD = "/courseController/attentionAdd";
	public final static String ISATTENED = "/courseController/isAttened";

	public final static String ATTENTION_DELETE = "/courseController/attentionDelete";
	public final static String ATTENTION_LIST = "/courseController/attentionList";
	public final static String UPDATE_FRIEND_CONFIG = "/socialContactsController/updateFriendConfig";
	/**
	 * Declared among social paths, but it targets cartController.
	 */
	public final static String GET_GROUP_ALTERING_PURCHASES = "/cartController/groupAlteringPurchases";
	public final static String GET_FRIEND_REQUEST_REMARKS = "/socialContactsController/getFriendRequestRemarks";

	public final static String RELAYS_FROM_ME = "/socialShareController/relaysFromMe";

	public final static String FRIEND_COUNT_NEW = "/socialFriendController/countNew";
	public final static String FRIEND_LIST =  "/socialFriendController/list";
	public final static String FRIEND_FIND_MEMBERS =  "/socialFriendController/findMembers";

	/**
	 * AGENT_REPLACE is on agentActionController, and RE_PLACE is on agentShopController. Both end
	 * in replace, yet they are different endpoints.
	 */
	public final static String AGENT_PREPARE =  "/agentActionController/prepare";
	public final static String AGENT_COMMIT =  "/agentActionController/commit";
	public final static String AGENT_REPLACE =  "/agentActionController/replace";
	public final static String DELETE_SITE_MESSAGE =  "/socialMineController/deleteSiteMessage";
	public final static String FIND_FAVORITE_ARTICLES =  "/socialMineController/findFavoriteArticles";
	public final static String FIND_SITE_MESSAGES =  "/socialMineController/findSiteMessages";
	public final static String FRIEND_ATTEND =  "/socialFriendController/attend";
	public final static String FRIEND_UNATTEND =  "/socialFriendController/unattend";
	public final static String FRIEND_FIND_MEMBER =  "/socialFriendController/findMember";
	public final static String FRIEND_FIND_NEW =  "/socialFriendController/findNew";
	public final static String FRIEND_IGNORE =  "/socialFriendController/ignore";
	public final static String FRIEND_MATCH_MOBILE_PHONES =  "/socialFriendController/matchMobilePhones";
	/**
	 * The site-message paths, for find, count unread, read and delete, all sit on
	 * socialMineController, though they are interleaved with friend and agent paths here.
	 */
	public final static String COUNT_UNREAD_SITE_MESSAGE = "/socialMineController/countUnreadSiteMessage";
	public final static String RE_PLACE =  "/agentShopController/replace";
	public final static String SHOP_SHARE_TOP =  "/shopController/getSharedTop";
	public final static String RE_PLACE_SHOPLIST =  "/agentShopController/replaceShopList";
	public final static String READ_SITE_MESSAGE =  "/socialMineController/readSiteMessage";
	public final static String FRIEND_UPDATE_REMARK_NAME =  "/socialFriendController/updateRemarkName";
	public final static String ADD_IMPEACHMENT =  "/impeachmentController/add";
	public final static String REASONS = "/impeachmentController/reasons";

	public final static String ADD_NOTION =  "/socialShareController/addNotion";
	public final static String ADD_FEED =  "/socialFeedController/addFeed";
	public final static String DELETE_FEED =  "/socialFeedController/deleteFeed";


	public final static String DELETE_COMMENT = "/socialShareController/deleteComment";
	public final static String GET_RECOMMENDED = "/agentActionController/getRecommended";
	/**
	 * The LETTER_ prefix appears only in the constant names. The paths themselves are plain
	 * agentController calls: center, agencies and release.
	 */
	public final static String LETTER_CENTER = "/agentController/center";
	public final static String LETTER_AGENCIES = "/agentController/agencies";
	public final static String LETTER_RELEASE = "/agentController/release";
	public final static String REVERSE_PUBLIC_MOBILE_PHONE = "/agentController/reversePublicMobilePhone";
	public final static String REVERSE_PUBLIC_AGENT_NO = "/agentController/reversePublicAgentNo";

	/**
	 * Another agentController check. It sits alongside IS_AGENTED_SHOP, IS_AGENTED_PRODUCT and
	 * HAS_AGENTED_SHOP, and each of these is its own path.
	 */
	public final static String ISAGENT = "/agentController/isAgent";

	public final static String FIND_ACTIVITY = "/activityController/find";
	public final static String FIND_ACTIVITY_LIST = "/activityController/findList";

	public final static String COURSE_FIND = "/courseController/find";


	/**
	 * Shared prefix of AGREEMENT_URL, PRODUCT_DETAIL_URL, ARTICLE_URL and SHOP_URL. None of them
	 * is built from this constant, since each spells out the prefix itself, so changing it here
	 * does not change them.
	 */
	public final static String MOBILE_URL = "/mobile";

	/**
	 * Plural counterpart to DELETE_FRIEND_REQUEST, which is a separate single-request path on the
	 * same socialContactsController.
	 */
	public final static String DELETE_RELATE_FRIEND_REQUESTS = "/socialContactsController/deleteRelatedFriendRequests";

	/**
	 * Official-member lookup on socialFriendController, separate from FIND_OFFICIAL_FRIENDS on
	 * socialContactsController.
	 */
	public final static String FRIEND_FIND_OFFICIAL = "/socialFriendController/findOfficial";



}
