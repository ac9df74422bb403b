/*
 * Stores contact log entries in the contacts_log table, each tying an other-side id and a phone
 * number to a nickname, avatar URL, remark and flag string. findAll returns rows highest id first,
 * findByMobilePhone and findByFlag fetch single rows, and clearTable deletes whatever findAll
 * returned. Unlike Contacts, the phone number is stored exactly as passed to setMobilePhone, so
 * lookups must pass the same text.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.ManyQuery;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.db.OneQuery;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;
import com.eltatix.szapp.util.StringUtils;

import java.io.Serializable;

@Table("contacts_log")
public class ContactsLog extends Model implements Serializable {

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("other_side_id")
    public int otherSideId;

    @Column("head_image_url")
    public String headImageUrl;

    @Column("nick_name")
    public String nickName;

    @Column("mobile_phone")
    public String mobilePhone;

    @Column("remark")
    public String remark;

    @Column("flag")
    public String flag;

    public static ModelList<ContactsLog> findAll() {
        ManyQuery<ContactsLog> query = Query.many(ContactsLog.class, "SELECT * FROM contacts_log ORDER BY id desc");
        ModelList<ContactsLog> modelList = ModelList.from(query.get());
        return modelList;
    }

    public static ContactsLog findByMobilePhone(String mobile) {
        OneQuery<ContactsLog> query = Query.one(ContactsLog.class, "SELECT * FROM contacts_log WHERE mobile_phone = ?", mobile);
        return query.get();
    }

    /**
     * A blank mobile limits the match to otherSideId and flag. Otherwise any row with the same
     * flag that matches either the id or the phone number qualifies. Example: otherSideId 7,
     * mobile "123", flag "A" accepts a row with id 9 and phone "123" under flag "A".
     */
    public static ContactsLog findByFlag(int otherSideId, String mobile, String flag) {
        if (StringUtils.isBlank(mobile)) {
            OneQuery<ContactsLog> query = Query.one(ContactsLog.class, "SELECT * FROM contacts_log WHERE other_side_id = ? and flag = ?", otherSideId, flag);
            return query.get();
        } else {
            // flag is bound twice because each OR branch needs its own placeholder.
            OneQuery<ContactsLog> query = Query.one(ContactsLog.class, "SELECT * FROM contacts_log WHERE (other_side_id = ? and flag = ?) or (mobile_phone = ? and flag = ?)", otherSideId, flag, mobile, flag);
            return query.get();
        }
    }

    public static void clearTable() {
        ModelList<ContactsLog> modelList = ContactsLog.findAll();
        // Skips the delete call when the table is empty.
        if (!modelList.isEmpty()) {
            modelList.deleteAllAsync();
        }
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getOtherSideId() {
        return otherSideId;
    }

    public void setOtherSideId(int otherSideId) {
        this.otherSideId = otherSideId;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
