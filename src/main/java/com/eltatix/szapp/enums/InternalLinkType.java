package com.eltatix.szapp.enums;

import java.io.Serializable;

/**
 * 内链类型
 */
public enum InternalLinkType implements Serializable {
	/**
	 * 在内链目的地无法处理请求时可直接转发至商品详情页
	 */
	PRODUCT,
	/**
	 * 商品类目
	 */
	PRODUCT_CATEGORY,
	/**
	 * 商品品牌
	 */
	BRAND,
	/**
	 * 在内链目的地无法处理请求时可直接转发至店铺详情页
	 */
	SHOP,
	/**
	 * 店铺类目
	 */
	SHOP_CATEGORY,
	/**
	 * 商品列表页(如搜索结果页)
	 */
	SHOP_PRODUCT_LIST,
	/**
	 * 在内链目的地无法处理请求时可直接转发至活动详情页
	 */
	ACTIVITY,
	/**
	 * 活动馆入口
	 */
	ACTIVITY_HALL,
	/**
	 * 需要额外给出具体页面name的情况 e.g. 积分详情
	 */
	SPECIFIED,
	/**
	 * 活动列表页(当前进行中的活动)
	 */
	ACTIVITY_LIST,
	/**
	 * 独立活动(H5)
	 */
	PROMOTION;

}
