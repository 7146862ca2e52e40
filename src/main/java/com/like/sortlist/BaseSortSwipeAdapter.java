package com.like.sortlist;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

/**
 * BaseSortAdapter for rows that swipe open: the first row of each letter shows the letter header,
 * the others hide it. A subclass that overrides fillValues calls super.fillValues.
 */
public abstract class BaseSortSwipeAdapter extends BaseSwipeAdapter {

    protected List<BaseSort> mSorts;

    public BaseSortSwipeAdapter(List<BaseSort> sorts) {
        mSorts = sorts;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return showView(position, parent);
    }

    @Override
    public void fillValues(int position, View convertView) {
        if (SortHelper.isSectionStart(this, position)) {
            showLetterHeader(convertView, (BaseSort) getItem(position));
        } else {
            hideLetterHeader(convertView);
        }
    }

    /**
     * A new row; fillValues then binds it to an item.
     */
    protected abstract View showView(int position, ViewGroup parent);

    protected abstract void showLetterHeader(View convertView, BaseSort sort);

    protected abstract void hideLetterHeader(View convertView);
}
