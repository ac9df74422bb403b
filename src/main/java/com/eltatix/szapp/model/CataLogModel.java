/*
 * Plain serializable data holder with public fields and no behaviour of its own.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;

public class CataLogModel implements Serializable {
    public Integer id;
    public String name;
    public String description;
    public String iconUrl;
    public long count;
    public int parentId;
}
