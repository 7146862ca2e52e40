package com.like.sortlist;

import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitezo.utils.ContactComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorts BaseSort lists by their letters and joins a list with its SideBar.
 */
public class SortHelper {

    /**
     * A new list of the same items; the items keep their own class.
     */
    public static List<BaseSort> toBaseSortList(List<? extends BaseSort> list) {
        return new ArrayList<BaseSort>(list);
    }

    /**
     * Sorts in place by sortLetters, which must be set; items of one letter keep their order.
     */
    public static void sortData(List<BaseSort> sorts) {
        Collections.sort(sorts, new ContactComparator());
    }

    /**
     * Sets the adapter (a BaseSortAdapter or a BaseSortSwipeAdapter) on the list, and makes a touch
     * on the side bar show the letter in dialog and scroll the list to that letter's first item.
     */
    public static void initSortList(SideBar sideBar, TextView dialog, final BaseAdapter adapter, final ListView listView) {
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                int position = getPositionForSection(adapter, letter);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Position of the first item with this letter, -1 when none has it.
     */
    public static int getPositionForSection(Adapter adapter, String letter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (letter.equals(((BaseSort) adapter.getItem(i)).sortLetters)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the item opens its letter's section, so its row shows the letter header.
     */
    static boolean isSectionStart(Adapter adapter, int position) {
        if (position == 0) {
            return true;
        }
        String letter = ((BaseSort) adapter.getItem(position)).sortLetters;
        return letter == null || !letter.equals(((BaseSort) adapter.getItem(position - 1)).sortLetters);
    }
}
