/*
 * Comparator for sorting members by index letter, with two fixed ends that override plain string
 * order.
 */
package com.eltatix.szapp.util;

import com.eltatix.szapp.model.SocialMember;

import java.util.Comparator;

/**
 * Orders members by their index letter: "@" first, "#" last, the rest alphabetically.
 */
public class PinyinComparator implements Comparator<SocialMember> {

    @Override
    public int compare(SocialMember o1, SocialMember o2) {
        String l1 = o1.getLetter();
        String l2 = o2.getLetter();
        // Equality is checked first so that "@" against "@" gives 0. Otherwise the -1 branch would
        // also fire on equal letters.
        if (l1.equals(l2)) {
            return 0;
        }
        // "@" is placed before everything and "#" after everything, so compare("@", "#") is -1.
        if (l1.equals("@") || l2.equals("#")) {
            return -1;
        }
        if (l1.equals("#") || l2.equals("@")) {
            return 1;
        }
        return l1.compareTo(l2);
    }
}
