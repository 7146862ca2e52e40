package com.like.sortlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter for letter-sorted items: the first row of each letter shows the letter header,
 * the others hide it.
 */
public abstract class BaseSortAdapter extends BaseAdapter {

    protected List<BaseSort> mSorts;

    public BaseSortAdapter(List<BaseSort> sorts) {
        mSorts = sorts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = showView(position, convertView, parent);
        if (SortHelper.isSectionStart(this, position)) {
            showLetterHeader(view, (BaseSort) getItem(position));
        } else {
            hideLetterHeader(view);
        }
        return view;
    }

    /**
     * The row for the item, as getView would make it.
     */
    protected abstract View showView(int position, View convertView, ViewGroup parent);

    protected abstract void showLetterHeader(View convertView, BaseSort sort);

    protected abstract void hideLetterHeader(View convertView);
}
