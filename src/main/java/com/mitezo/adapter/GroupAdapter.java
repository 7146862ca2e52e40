/*
 * Shows a letter-sorted list of GroupContact rows, each with a checkbox, and tracks which rows are
 * ticked. Ticks live in mSelectGroups, keyed by row position: showView reads it to set each box,
 * and the checked-change handler injected into ViewHolder writes it. update swaps in a new list
 * and drops ticks whose position no longer holds the same group id. getSelectGroup hands the
 * remaining ticks back in ascending position order.
 */
package com.mitezo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mitezo.entity.GroupContact;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupAdapter extends BaseSortAdapter {
    private List<BaseSort> mGroups;
    /**
     * Keyed by row position, not by group id, so the map is only valid for the list it was built
     * on; update checks it again.
     */
    private SparseArray<GroupContact> mSelectGroups;

    public GroupAdapter(List<BaseSort> groups) {
        super(groups);
        mSelectGroups = new SparseArray<>();
        this.mGroups = groups;
    }


    /**
     * The list is replaced, here and in the base adapter. A tick stays only where the same group is
     * back at its position.
     */
    public void update(List<BaseSort> groups) {
        this.mGroups = groups;
        mSorts = groups;
        // Walks the keys from the end because removeAt shifts later indices down. Example: ticks
        // {2: A, 5: B} and a new list of 4 groups with A still at 2 keep key 2, now pointing at
        // the new A object, and drop key 5, since 5 is not below 4.
        for (int i = mSelectGroups.size() - 1; i >= 0; i--) {
            int position = mSelectGroups.keyAt(i);
            if (position < getCount() && getItem(position).id.equals(mSelectGroups.valueAt(i).id)) {
                mSelectGroups.setValueAt(i, getItem(position));
            } else {
                mSelectGroups.removeAt(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public GroupContact getItem(int position) {
        return (GroupContact) mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<GroupContact> getSelectGroup() {
        List<GroupContact> res = new ArrayList<>();
        // SparseArray keeps its keys sorted, so the result follows row order; with nothing ticked
        // the new list is empty.
        for (int i = 0; i < mSelectGroups.size(); i++) {
            res.add(mSelectGroups.valueAt(i));
        }
        return res;
    }

    @Override
    protected View showView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        GroupContact contact = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is set before setChecked because setChecked on a recycled box fires groupClick,
        // which reads the tag; with the old position still in it, a stale row's tick would change.
        viewHolder.sGroup.setTag(position);
        viewHolder.sGroup.setText(contact.groupName);
        if (mSelectGroups.indexOfKey(position) < 0) {
            viewHolder.sGroup.setChecked(false);
        } else {
            viewHolder.sGroup.setChecked(true);
        }
        return convertView;
    }

    @Override
    protected void hideLetterHeader(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.sLetterHeader.setVisibility(View.GONE);
    }

    @Override
    protected void showLetterHeader(View convertView, BaseSort sortContact) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.sLetterHeader.setText(sortContact.sortLetters);
        viewHolder.sLetterHeader.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        @ViewInject(R.id.letter_header)
        public TextView sLetterHeader;
        @ViewInject(R.id.group)
        public CheckBox sGroup;

        public ViewHolder(View itemView) {
            // Binds the @ViewInject fields and registers groupClick as the box's checked-change
            // listener.
            x.view().inject(this, itemView);
        }

        @Event(value = R.id.group, type = CompoundButton.OnCheckedChangeListener.class)
        private void groupClick(CompoundButton buttonView, boolean isChecked) {
            // A tick stores the row's current GroupContact under its position, and an untick
            // removes the key; removing a key that is absent does nothing.
            int position = (int) buttonView.getTag();
            if (isChecked) {
                mSelectGroups.put(position, getItem(position));
            } else {
                mSelectGroups.remove(position);
            }
        }
    }
}
