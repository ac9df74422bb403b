/*
 * Maps rows of the local region table, where each region has a code, a display value and the code
 * of its parent, and offers static lookups by code or by parent code. getRegionText climbs the
 * parent chain through repeated single-row queries and joins the names from the top level
 * downward. formatEntity fills a row from a RegionOptionModel before it is saved.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.ManyQuery;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.OneQuery;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;

import java.util.List;

@Table("region")
public class Region extends Model{

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("code")
    public String code;

    @Column("value")
    public String value;

    @Column("parentCode")
    public String parentCode;

    /**
     * Copies the option's caption into value; the id is left alone, so it stays whatever the
     * auto-increment key assigns.
     */
    public void formatEntity(RegionOptionModel model) {
        this.code = model.code;
        this.value = model.caption;
        this.parentCode = model.parentCode;
    }

    /**
     * Lists the direct children of parentCode only, not deeper descendants.
     */
    public static List<Region> getRegions(String parentCode) {
        ManyQuery<Region> query = Query.many(Region.class, "SELECT * FROM region WHERE parentCode = ?", parentCode);
        return query.get().asList();
    }

    public static Region getRegion(String code) {
        OneQuery<Region> query = Query.one(Region.class, "select * from region where code = ?", code);
        return query.get();
    }

    /**
     * Returns "" for an unknown code; otherwise each name along the path is followed by a space,
     * so the result ends with a trailing space.
     */
    public static String getRegionText(String code) {
        Region region = getRegion(code);
        return region == null ? "" : getChildRegionText(region);
    }

    /**
     * Recurses into the parent first, so that the topmost name comes first. It stops at a region
     * whose parentCode is "CN"; for example, city B under province A, where A has parent "CN",
     * gives "A B ".
     */
    private static String getChildRegionText(Region region) {
        String text = "";
        if (!"CN".equals(region.parentCode)) {
            text = getChildRegionText(getRegion(region.parentCode));
        }
        return text + region.value + " ";
    }
}
