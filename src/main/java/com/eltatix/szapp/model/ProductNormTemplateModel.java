/*
 * Plain holder for a spec template: a caption, a type string, a map of items, an id and a disabled
 * flag.
 */
package com.eltatix.szapp.model;

import java.util.Map;

public class ProductNormTemplateModel {
    public String caption;
    public String type;
    public Map<String, String> itemMap;
    public int id;
    public boolean disabled;
}
