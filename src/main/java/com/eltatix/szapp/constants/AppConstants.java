/*
 * Holds the app's shared constants: intent and preference keys, activity request and result codes,
 * order status strings, sort and tab identifiers, HTTP header names and on-device storage paths.
 * Most values are compile-time constants and are inlined where they are used. The storage paths
 * are different: they are computed once, when the class initialises, from the external storage
 * directory. Several integer groups reuse the same small numbers, so a value only has meaning
 * together with the group it is compared against.
 */
package com.eltatix.szapp.constants;

import android.os.Environment;

public final class AppConstants {
	public static final String SCANCAPTURESHARESUCCESS="SCANCAPTURESHARESUCCESS";
	public static final String SCANCAPTURESHARE="SCANCAPTURESHARE";
	public static final String SHARE_TO_HI = "SHARETOHI";
	//排序常量
	public static final int KEY_HOME_INVERSE = 1;
	/**
	 * The home and letter sort orders each have an inverse and a clockwise variant, and the four
	 * values 1 to 4 are distinct so one switch can tell them apart.
	 */
	public static final int KEY_HOME_CLOCKWISE = 2;
	public static final int KEY_LETTER_INVERSE = 3;
	public static final int KEY_LETTER_CLOCKWISE = 4;
	//个人中心的tab类型常量
	public static final String TAB_HOME = "TAB_HOME";
	/**
	 * The string value is spelled differently from the constant name, so matching against a
	 * hand-typed "TAB_CATALOG" will fail; compare through the constant.
	 */
	public static final String TAB_CATALOG = "TAB_CATELOG";
	public static final String TAB_CART = "TAB_CART";
	public static final String TAB_MY = "TAB_MY";
	public static final String TAB_AGENT = "TAB_AGENT";
	public static final String TAB_ADDRESSLIST = "TAB_ADDRESSLIST";
	// 晒晒
	public static final String TAB_SHARING = "TAB_SHARING";

	public static final String SHARE_CART_AGENT = "SHARECARTAGENT";
	public static final String SHARE_PRODUCTDEDETAIL = "SHAREPRODUCTDEDETAIL";
	//视频
	public static final String VIDEO_URL = "http://www.mall-service.example/ccmall/video/#";
	//图片
	public static final String IMAGE_URL = "http://www.mall-service.example/ccmall/images/#";
	//ArticleList Fragment startForActivity Code
	public static final int CATEGORY_ACTIVITY_CODE = 0x06;
	/**
	 * This is read once, at class initialisation, and the paths below build on it; for example,
	 * "/storage/emulated/0" gives a BASE_IMAGE_CACHE of
	 * "/storage/emulated/0/ccdeal/ccmall/cache/images/".
	 */
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String BASE_PATH = SD_PATH + "/ccdeal/ccmall/";
	// activity中的返回值码
	public static final int COURSE_ARTICLE_ACTIVITY = 1;
	public static final int FAVORITES_ARTICLE_ACTIVITY = 2;
	/**
	 * BASE_PATH is not a compile-time constant, so static fields initialise in textual order;
	 * moving this line above BASE_PATH would make it read null and produce "nullcache/images/".
	 */
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
	// 计算的listview 间隔的XY轴距离
	public static final int spacingWidth = 10;
	/**
	 * This has the same value as spacingWidth, but the two are unrelated.
	 */
	public static final int pageSize = 10;
	// 一次聊天的搜索信息传递需要的常量
	public static final String COUNT_FRIEND_TIME = "countFriendTime";
	public static final String COUNT_NEW_FRIEND = "countNewFriend";
	public static final String NEW_FRIEND_TIME = "newFriendTime";
	public static final String FRIEND_TIME = "friendTime";
	// 搜索Category Fragment startForActivity Code
	public static final int SEARCH_ACTIVITY_CODE = 0x04;
	public static final String ITEM_PRODUCT_AGENT_PRICE = "agentPrice";
	public static final String ITEM_PRODUCT_PRICE = "price";
	public static final String ITEM_PRODUCT_NUMBER = "number";
	// ProductDetail Fragment startForActivity Code
	public static final int PRODUCT_DETAIL_CODE = 0x01;
	// 主页 Fragment startForActivity Code
	public static final int HOME_ACTIVITY_CODE = 0x05;
	// 商品列表 Fragment startForActivity Code
	public static final int SHOP_PRODUCTLIST_CODE = 0x03;
	// 店铺 Fragment startForActivity Code
	public static final int SHOP_ACTIVITY_CODE = 0x02;
	// ProductDetail Fragment productActivity Code
	public static final int PRODUCT_DETAIL = 1;
	/**
	 * These product modes reuse 1 and 2, the same values as the activity return codes above, so
	 * only the surrounding context tells them apart.
	 */
	public static final int PRODUCT_AGENT = 2;
	// ArticleList Fragment ListView Action
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;
	public static final String ORDER_STATUS_KEY = "orderStatus";
	// 服务地址
	public static final String SERVICE_URL = "http://www.mall-service.example";
	// 当前页
	public static final String CURRENT_PAGE_KEY = "currentPage";
	// 账号
	public static final String ACCOUNT_KEY = "account";
	// 密码
	public static final String PASSWORD_KEY = "password";
	// 客户id
	public static final String CLIENT_NO = "clientNo";
	// 图片url集合
	public static final String IMAGEURLS_KEY = "imageUrls";
	// 图片质量
	public static final String IMAGE_QUALITY_KEY = "imageQuality";
	// 用户名
	public static final String USERNAME_KEY = "username";
	// 订单
	public static final String ORDER_KEY = "order";
	// 订单编号
	public static final String ORDER_NO_KEY = "orderNo";
	// 自动登录
	public static final String AUTO_LOGIN_KEY = "autoLogin";
	// 商品id
	public static final String PRODUCT_ID_KEY = "productId";
	// 取消订单状体
	public static final String CANCEL_ORDER_STATUS = "CANCELED";

	// 关闭订单状体
	public static final String CLOSE_ORDER_STATUS = "CONFIRMED";
	// 未评价订单状态
	public static final String NOT_EVALUATION_STATUS = "CONFIRMED";
	// 未收货订单状态
	public static final String NOT_RECEIVE_STATUS = "DELIVERED";
	// 未付款订单状态
	public static final String OBLIGATION_STATUS = "NEW";
	// 已付款订单状态
	public static final String PAID_STATUS = "PAID";
	// 未发货
	public static final String NOT_SHIP_STATUS = "DELIVERING";
	// 默认SharedPreference Name
	public static final String SHARED_PREFERENCE_NAME = "ccdeal_ccmall_prefs";
	// SD Image URL
	public static final String SD_IMAGE_URL = "file://";

	// 晒晒消息 提交结果保存key
	public static final String LAST_COMMENTS_TIMESTAMP = "lastCommentsTimestamp";
	/**
	 * These preference keys each store a last-seen timestamp, one per message kind.
	 */
	public static final String LAST_RELAYS_TIMESTAMP = "lastRelaysTimestamp";
	public static final String LAST_APPROVALS_TIMESTAMP = "lastApprovalsTimestamp";

	// 个人中心站内消息
	public static final String SITE_MESSAGE_NUMBER = "siteMessageNumber";
	// 个人中心便捷货柜
	public static final String LETTER_AGENT_NUMBER = "letterAgentNumber";
	//typedcache 缓存key
	public static final String CATALOG_LIST = "CATALOG_LIST";
	// ACCEPT_LANGUAGE 请求头部添加
	public static final String ACCEPT_LANGUAGE = "accept-Language";
	// Http Header Accept
	public static final String HTTP_HEADER_ACCEPT = "Accept";
	// Http Header User agent
	public static final String HTTP_HEADER_USER_AGENT = "user-agent";
	// Http Header Use agent Value
	public static final String HTTP_HEADER_USER_AGENT_VALUE = "ELTATIX 1.0/MOBILE (Android %s)";
	// Accept header for REST call
	public static final String ACCEPT_APPLICATION_JSON = "application/json";

	//添加  收藏   修改综合设置请求标识
	public static final int QUERYATTENTION = 0x11001;
	public static final int CHANGEATTENTION = 0x11002;
	/**
	 * The request identifiers fall in two hex ranges, with query and change attention in 0x11xxx
	 * and sharing in 0x12xxx.
	 */
	public static final int SHARENOTION = 0x12001;

	public static final int WITHDRAWAL_FAIL=1;
	public static final int WITHDRAWAL_SUCCESS = 2;

	//bottomGroup 点击消息类型
	public static final int MYNOPLACES = 1;
	public static final int SHOPNOPLACES = 2;

	/**订单列表点击的那个按钮**/
	public static final int CANCEL_ORDER=1;
	/**
	 * These order-list button identifiers run from 1 to 7, one value per button.
	 */
	public static final int PAY_ORDER=2;
	public static final int CONFIRM_ORDER=3;
	public static final int DELETE_ORDER=4;
	public static final int BACK_ORDER=5;
	public static final int LOGISTICS_ORDER=6;
	public static final int TO_EVALUATION=7;
	/**
	 * This shares the value 4 with DELETE_ORDER, so the two must not be checked in the same
	 * switch.
	 */
	public static final int DEL_FEED_RESUTL = 4;
	/**
	 * A feed push has three states: 0 is normal, 1 is success and -1 is failure.
	 */
	public static final int PUSH_FEED_NORMAL = 0;
	public static final int PUSH_FEED_SUCCESS = 1;
	public static final int PUSH_FEED_FAIL = -1;
	/**
	 * This shares the value 3 with CONFIRM_ORDER.
	 */
	public static final int NOAGAIN = 3;

}
