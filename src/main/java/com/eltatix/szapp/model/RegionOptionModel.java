/*
 * Node of a region option tree, with child nodes held in subs and keyed by string.
 */
package com.eltatix.szapp.model;

import java.util.Map;

public class RegionOptionModel {
    public Map<String, RegionOptionModel> subs;
    public String code;
    public String caption;
    public String parentCode;
}
