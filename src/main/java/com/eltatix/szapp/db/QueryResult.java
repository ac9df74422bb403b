package com.eltatix.szapp.db;

/**
 * 保存一个查询语句的所有字段及值
 */
public interface QueryResult {
	
}
