package com.like.likeutils.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView that sits inside another scrolling view (where it would show one row) to the
 * full height of its rows.
 */
public class ListViewUtil {

    /**
     * Sets the list's height to its rows, dividers and padding. Call after setAdapter.
     *
     * @param exactWidth true measures each row at the list's current width (wrapped text counts),
     *                   false measures rows unconstrained, for a list not yet laid out
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean exactWidth) {
        ListAdapter adapter = listView.getAdapter();
        int widthSpec = exactWidth
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        int dividers = listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
