/*
 * Maps the single-row system table that stores the local database version. getSystemInfo reads
 * just the first row, so callers treat that table as holding one record. In SQLite, "limit 0,1"
 * means offset 0 and count 1.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.OneQuery;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;

@Table("systemInfo")
public class SystemInfo extends Model{
    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("databaseVersion")
    public int databaseVersion;

    public static SystemInfo getSystemInfo() {
        OneQuery<SystemInfo> query = Query.one(SystemInfo.class, "select * from systemInfo limit 0,1;");
        return query.get();
    }
}
