/*
 * Orders Contacts by their letters string: "@" comes before any other value, "#" after any other
 * value, and the rest follow String order.
 */
package com.dalnelio.me.common;

import com.dalnelio.database.domain.Contacts;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Contacts> {

    @Override
    public int compare(Contacts contacts, Contacts other) {
        if (contacts == null || other == null)
            return -1;

        if (contacts.getLetters().equals(other.getLetters()))
            return 0;

        // Equal letters already returned 0, so "@" vs "A" gives -1, "A" vs "#" gives -1, and "B"
        // vs "A" is positive.
        if (contacts.getLetters().equals("@")
                || other.getLetters().equals("#")) {
            return -1;
        } else if (contacts.getLetters().equals("#")
                || other.getLetters().equals("@")) {
            return 1;
        } else {
            return contacts.getLetters().compareTo(other.getLetters());
        }

    }

}
