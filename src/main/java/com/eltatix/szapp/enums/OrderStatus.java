/*
 * Order states, declared in sequence from CANCELED to EVALUABLE.
 */
package com.eltatix.szapp.enums;

/**
 * 订单状态
 */
public enum OrderStatus {

	CANCELED, NEW, PAID, DELIVERING, DELIVERED, CONFIRMED, CLOSED, EVALUABLE
}
