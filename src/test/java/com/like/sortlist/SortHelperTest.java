/*
 * Checks the sort letters derived from names, SortHelper's list order, which rows of a
 * BaseSortAdapter show a letter header, and the row a side-index letter jumps to. Named derives
 * its letter from its own name, and RecordingAdapter builds no views and only notes the row of
 * each header it is asked to show.
 */
package com.like.sortlist;

import android.view.View;
import android.view.ViewGroup;

import com.mitezo.utils.ContactComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Sort letters, the list order, the letter headers and where the side index jumps to.
 */
public class SortHelperTest {

    static class Named extends BaseSort {
        final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public void setSortLetters() {
            setSortLetters(name);
        }
    }

    /** Records which rows show a letter header. */
    static class RecordingAdapter extends BaseSortAdapter {
        final List<Integer> headers = new ArrayList<>();

        RecordingAdapter(List<BaseSort> sorts) {
            super(sorts);
        }

        @Override
        public int getCount() {
            return mSorts.size();
        }

        @Override
        public Object getItem(int position) {
            return mSorts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected View showView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        protected void showLetterHeader(View convertView, BaseSort sort) {
            headers.add(mSorts.indexOf(sort));
        }

        @Override
        protected void hideLetterHeader(View convertView) {
        }
    }

    private static String letterOf(String name) {
        Named n = new Named(name);
        n.setSortLetters();
        return n.sortLetters;
    }

    @Test
    public void lettersArePinyinOrLatinInitialsElseHash() {
        // Chinese names give the upper-case initial of their first character's pinyin; Latin names
        // give their upper-cased first letter.
        assertEquals("Z", letterOf("张三"));
        assertEquals("L", letterOf("李四"));
        assertEquals("W", letterOf("王"));
        assertEquals("C", letterOf("陈"));
        assertEquals("X", letterOf("徐"));
        assertEquals("O", letterOf("欧阳"));
        assertEquals("A", letterOf("anna"));
        assertEquals("B", letterOf("Bob"));
        // Digits, an empty name and null all fall back to #.
        assertEquals("#", letterOf("123"));
        assertEquals("#", letterOf(""));
        assertEquals("#", letterOf(null));
    }

    @Test
    public void sortsHashFirstThenLettersKeepingOrderWithinALetter() {
        List<BaseSort> sorts = new ArrayList<>();
        for (String name : Arrays.asList("王五", "007", "李四", "anna", "刘一", "张三")) {
            Named n = new Named(name);
            n.setSortLetters();
            sorts.add(n);
        }
        SortHelper.sortData(sorts);
        List<String> names = new ArrayList<>();
        for (BaseSort s : sorts) {
            names.add(((Named) s).name);
        }
        // # items come first, then letters in order; 李四 stays ahead of 刘一, both under L, because
        // it came first in the input.
        assertEquals(Arrays.asList("007", "anna", "李四", "刘一", "王五", "张三"), names);
        // two items of one letter are equal either way round
        Named other = new Named("911");
        other.setSortLetters();
        // Both items fall under #, so the comparator returns 0 in either order and prefers
        // neither.
        assertEquals(0, new ContactComparator().compare(sorts.get(0), other));
        assertEquals(0, new ContactComparator().compare(other, sorts.get(0)));

        RecordingAdapter adapter = new RecordingAdapter(SortHelper.toBaseSortList(sorts));
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, null);
        }
        // Rows 0, 1, 2, 4 and 5 start a new letter (#, A, L, W, Z); row 3 is the second L item and
        // gets no header.
        assertEquals(Arrays.asList(0, 1, 2, 4, 5), adapter.headers);

        // Each letter maps to its first row, so L gives row 2, not 3; a letter with no items gives
        // -1.
        assertEquals(0, SortHelper.getPositionForSection(adapter, "#"));
        assertEquals(2, SortHelper.getPositionForSection(adapter, "L"));
        assertEquals(5, SortHelper.getPositionForSection(adapter, "Z"));
        assertEquals(-1, SortHelper.getPositionForSection(adapter, "Q"));
    }
}
