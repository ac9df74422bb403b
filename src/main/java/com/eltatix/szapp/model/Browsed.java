/*
 * Keeps a record of viewed products and when each was last viewed, in the browsed table.
 * saveBrowsed looks a product up by id and either inserts a new row or stamps the existing row
 * with the current time. That keeps repeat views to one row per product and moves the product to
 * the front of findAll's newest-first list. getProductId and getBrowsedMap turn such a list into
 * plain ids or into an id-to-time text map.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.ManyQuery;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.OneQuery;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table("browsed")
public class Browsed extends Model {

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("product_id")
    public long productId;

    @Column("create_time")
    public Date createTime;

    /**
     * Keeps the input order, so a list from findAll yields ids newest first; an empty list gives
     * an empty result.
     */
    public static List<Long> getProductId(List<Browsed> browsedList) {
        List<Long> list = new ArrayList<>();
        for (Browsed b : browsedList) {
            list.add(b.productId);
        }
        return list;
    }

    public static Map<String, String> getBrowsedMap(List<Browsed> browsedList) {
        Map<String, String> map = new HashMap<>();
        // Two entries with the same productId collapse into one key, and the later one wins.
        for (Browsed b : browsedList) {
            // Keys are the product id as text, as the server merges the views by product. A null
            // createTime throws here.
            map.put(b.productId + "", b.createTime.toString());
        }
        return map;
    }

    public static List<Browsed> findAll() {
        ManyQuery<Browsed> query = Query.many(Browsed.class, " SELECT * FROM browsed ORDER BY create_time desc");
        return query.get().asList();
    }

    public static Browsed findByProductId(long productId) {
        OneQuery<Browsed> query = Query.one(Browsed.class, " SELECT * FROM browsed WHERE product_id = ?", productId);
        return query.get();
    }

    public static void saveBrowsed(long productId) {
        Browsed browsed = Browsed.findByProductId(productId);
        if (browsed == null) {
            browsed = new Browsed();
            browsed.productId = productId;
            browsed.createTime = new Date();
            browsed.save();
        } else {
            browsed.createTime = new Date();
            browsed.save();
        }
    }

    public static void deleteBrowsed(long productId) {
        Browsed browsed = Browsed.findByProductId(productId);
        // Expects a row for productId to exist; if the lookup returns null, delete() throws
        // NullPointerException.
        browsed.delete();
    }
}
