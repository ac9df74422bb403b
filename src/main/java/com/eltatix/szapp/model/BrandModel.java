package com.eltatix.szapp.model;

/**
 * 品牌对象
 */
public class BrandModel {
	/**
	 * pk
	 */
	public int id;
	/**
	 * 外文名称.
	 */
	public String foreignName;
	/**
	 * 原生名称
	 */
	public String nativeName;
	/**
	 * 简称
	 */
	public String shortName;
	/**
	 * 品牌描述
	 */
	public String description;
	/**
	 * logo图片地址url
	 */
	public String logoUrl;

}
