/*
 * Stores searched keywords in the hot_keyword table and lists them newest first. saveHotKeyword
 * first looks up the caption, then either inserts a new row or refreshes the time of the existing
 * one, so this path keeps one row per caption.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.ManyQuery;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.OneQuery;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;

import java.util.Date;
import java.util.List;

@Table("hot_keyword")
public class HotKeyword extends Model {

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("caption")
    public String caption;

    @Column("update_time")
    public Date updateTime;


    public static List<HotKeyword> findAll(){
        // Ordered by update_time descending, so the most recently saved keyword comes first.
        ManyQuery<HotKeyword> manyQuery = Query.many(HotKeyword.class, " SELECT * FROM hot_keyword ORDER BY update_time desc");
        return manyQuery.get().asList();
    }

    public static HotKeyword findByCaption(String caption) {
        OneQuery<HotKeyword> oneQuery = Query.one(HotKeyword.class, " SELECT * FROM hot_keyword WHERE caption = ?", caption);
        return oneQuery.get();
    }

    /**
     * Both branches set updateTime to now before saving; only the new-row branch sets the caption.
     */
    public static void saveHotKeyword(String caption) {
        HotKeyword hotKeyword = HotKeyword.findByCaption(caption);
        if (hotKeyword == null) {
            hotKeyword = new HotKeyword();
            hotKeyword.caption = caption;
            hotKeyword.updateTime = new Date();
            hotKeyword.save();
        } else {
            hotKeyword.updateTime = new Date();
            hotKeyword.save();
        }
    }
}
