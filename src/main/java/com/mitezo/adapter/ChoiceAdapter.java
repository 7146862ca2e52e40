/*
 * Shows a list of ChoiceBase as rows of item_choice, each showing the item text. Rows are recycled
 * through a ViewHolder kept in the view's tag. update swaps the backing list and notifies the list
 * view, so the same adapter can show each new set of choices. The item id is the position.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.entity.ChoiceBase;
import com.mitezo.serviceprovider.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * List of choices, each shown by its item text. Taps are handled by the list's item click
 * listener; update replaces the choices, e.g. cities after a province.
 */
public class ChoiceAdapter extends BaseAdapter {
    /**
     * Held by reference and must not be null, since getCount calls size on it.
     */
    private List<ChoiceBase> mChoices;

    public ChoiceAdapter(List<ChoiceBase> choices) {
        mChoices = choices;
    }

    public void update(List<ChoiceBase> choices) {
        mChoices = choices;
        // Without this, the list view keeps the old count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChoices.size();
    }

    @Override
    public ChoiceBase getItem(int position) {
        return mChoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflated with the parent but not attached, as an adapter row must be; the holder rides
        // in the tag so recycled rows skip the lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.sItem.setText(getItem(position).item);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.name)
        public TextView sItem;

        public ViewHolder(View convertView) {
            // xUtils fills sItem from R.id.name in this row.
            x.view().inject(this, convertView);
        }
    }
}
