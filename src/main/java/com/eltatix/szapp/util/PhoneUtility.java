/*
 * Reads phone numbers and contact names from the Android contacts provider, normalises each
 * number, and drops empty or repeated ones while keeping the order the cursor returns. preSMS only
 * opens the messaging app with a prefilled message; the user still sends it.
 */
package com.eltatix.szapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.eltatix.szapp.model.Contacts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone book and the SMS invitation.
 */
public class PhoneUtility {

    /**
     * Every phone number in the phone book with its contact's name, each number once, without
     * spaces, dashes or the +86 prefix.
     */
    public static List<Contacts> getContacts(Context context) {
        List<Contacts> list = new ArrayList<Contacts>();
        // Holds the normalised numbers already added. A number stored twice, or shared by two
        // contacts, yields one entry under the name met first.
        Set<String> seen = new LinkedHashSet<String>();
        // The projection order fixes the column indexes: 0 is the display name and 1 is the
        // number. With no selection and no sort, every phone row comes back in the provider's
        // default order.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor gives an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String number = normalize(cursor.getString(1));
                // seen.add returns false for a number already present, so a later duplicate is
                // skipped.
                if (number.length() == 0 || !seen.add(number)) {
                    continue;
                }
                Contacts contacts = new Contacts();
                contacts.setName(cursor.getString(0));
                contacts.setMobilePhone(number);
                list.add(contacts);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    private static String normalize(String number) {
        if (number == null) {
            return "";
        }
        // Strips white space, dashes and parentheses. For example, "+86 (10) 1234-5678" becomes
        // "+861012345678" and then "1012345678". Only a leading "+86" is removed; other prefixes
        // such as "0086" are kept.
        String digits = number.replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        }
        return digits;
    }

    /** Opens the SMS app with a message to phone holding body, for the user to send. */
    public static void preSMS(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
