/*
 * Serializable paging, status and evaluation fields for an order query.
 */
package com.eltatix.szapp.param;

import java.io.Serializable;

public class OrderQueryParameter implements Serializable {

    public int pageSize;
    public int pageNo;
    public String status;
    public boolean evaluation;
}
