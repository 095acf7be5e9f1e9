package com.dalnelio.me.common;

import com.dalnelio.database.domain.Contacts;

import java.util.Comparator;

/**
 * Sorts by letter, with "@" placed before and "#" after all others; a null on either side yields
 * -1.
 */
public class PinyinComparator implements Comparator<Contacts> {

    @Override
    public int compare(Contacts contacts, Contacts contacts1) {
        if (contacts == null || contacts1 == null)
            return -1;

        if (contacts.getLetters().equals(contacts1.getLetters()))
            return 0;

        if (contacts.getLetters().equals("@")
                || contacts1.getLetters().equals("#")) {
            return -1;
        } else if (contacts.getLetters().equals("#")
                || contacts1.getLetters().equals("@")) {
            return 1;
        } else {
            return contacts.getLetters().compareTo(contacts1.getLetters());
        }

    }

}
