/*
 * Caches phone contacts in the contacts table, each with a name, a normalized phone number and a
 * flag string taken from ContactsType. setMobilePhone strips spaces and keeps the last 11
 * characters, and findByNumber compares against that stored form, so lookups need a number
 * normalized the same way. resetTable marks every row with the NEW type and findNewContactsByType
 * reads those rows back. findContactsByFlag returns the rows whose flag differs from the given
 * one.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.db.ManyQuery;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.db.annotations.AutoIncrementPrimaryKey;
import com.eltatix.szapp.db.annotations.Column;
import com.eltatix.szapp.db.annotations.Table;
import com.eltatix.szapp.enums.ContactsType;

import java.io.Serializable;
import java.util.List;

@Table("contacts")
public class Contacts extends Model implements Serializable {

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("name")
    public String name;

    @Column("phone_number")
    public String mobilePhone;

    @Column("flag")
    public String flag;

    /**
     * Loads every row just to count them.
     */
    public static int findAllSize() {
        return Query.all(Contacts.class).get().size();
    }

    public static Contacts findByNumber(String mobile) {
        Contacts contacts = Query.one(Contacts.class, "SELECT * FROM contacts WHERE phone_number = ?", mobile).get();
        return contacts;
    }

    public static List<Contacts> findContactsByFlag(String flag) {
        // With a single bound value, NOT IN acts as not-equal; rows whose flag is NULL are left
        // out too, because SQL treats a comparison with NULL as unknown.
        ManyQuery<Contacts> query = Query.many(Contacts.class, "SELECT * FROM contacts WHERE flag NOT IN (?) ORDER BY flag", flag);
        return query.get().asList();
    }

    public static ModelList<Contacts> findNewContactsByType() {
        ManyQuery<Contacts> query = Query.many(Contacts.class, "SELECT * FROM contacts WHERE flag = ?",
                ContactsType.NEW.getType());
        ModelList<Contacts> modelList = ModelList.from(query.get());
        return modelList;
    }

    public static void resetTable() {
        ModelList<Contacts> modelList = ModelList.from(Query.all(Contacts.class).get());
        // An empty table skips the save call entirely.
        if (!modelList.isEmpty()) {
            for (Contacts contacts : modelList) {
                contacts.setFlag(ContactsType.NEW.getType());
            }
            modelList.saveAllAsync();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        String tempMobile = mobilePhone.replaceAll(" ", "");//去空格
        // Example: "+86 123 4567 8901" becomes "+8612345678901", length 14, so substring(3, 14)
        // keeps "12345678901"; only spaces are removed, and a null argument throws.
        int length = tempMobile.length();
        if (length > 11) {
            this.mobilePhone = tempMobile.substring(length - 11, length);//去掉86、0086、+86等前缀，只保留后11位
        } else {
            this.mobilePhone = tempMobile;
        }
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String type) {
        this.flag = type;
    }
}
