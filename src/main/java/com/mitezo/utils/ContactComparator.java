/*
 * Orders BaseSort items by sortLetters. "#" sorts first and "@" last, equal letters tie, and all
 * other values use String.compareTo. Testing equality first keeps "#" against "#" and "@" against
 * "@" at 0.
 */
package com.mitezo.utils;

import com.like.sortlist.BaseSort;

import java.util.Comparator;

public class ContactComparator implements Comparator<BaseSort> {

    @Override
    public int compare(BaseSort lhs, BaseSort rhs) {
        if (lhs.sortLetters.equals(rhs.sortLetters)) {
            return 0;
        } else if (lhs.sortLetters.equals("@") || rhs.sortLetters.equals("#")) {
            return 1;
        } else if (lhs.sortLetters.equals("#") || rhs.sortLetters.equals("@")) {
            return -1;
        } else {
            return lhs.sortLetters.compareTo(rhs.sortLetters);
        }
    }
}
