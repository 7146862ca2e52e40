/*
 * Lists groups under sorted letter headers and lets the user tick groups on and off, with
 * getSelectedGroup returning the ticked ones. Selection lives in a SparseArray keyed by row
 * position: showView reads it to set each checkbox, and the ViewHolder's frontClick updates it
 * when a row is tapped. Rows reuse convertView with a ViewHolder in its tag, and the base class
 * decides through the header methods whether a row shows its letter.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.GroupContact;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ContentGroupAdapter extends BaseSortAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Maps a row position to the selected group, and a present key means the row is checked. Keys
     * are positions, not group ids, so they match rows only while the list order stays the same.
     */
    private SparseArray<GroupContact> mSelectedGroups;

    public ContentGroupAdapter(Context context, List<BaseSort> sorts) {
        super(sorts);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSelectedGroups = new SparseArray<>();
    }

    public void update(List<BaseSort> sorts) {
        mSorts = sorts;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in ascending position order, since SparseArray keeps its keys sorted; the
     * list is empty when nothing is ticked.
     */
    public List<GroupContact> getSelectedGroup() {
        List<GroupContact> groups = new ArrayList<>();
        for (int i = 0; i < mSelectedGroups.size(); i ++) {
            GroupContact group = mSelectedGroups.valueAt(i);
            groups.add(group);
        }
        return groups;
    }

    @Override
    public int getCount() {
        return mSorts.size();
    }

    @Override
    public GroupContact getItem(int position) {
        return (GroupContact) mSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View showView(int position, View convertView, ViewGroup parent) {
        GroupContact group = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_content_group, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The position tag lets frontClick find the group, and the checkbox is set from
        // mSelectedGroups on every bind so a reused row does not keep another row's tick.
        vh.sContainer.setTag(position);
        if (mSelectedGroups.indexOfKey(position) < 0) {
            vh.sCheck.setChecked(false);
        } else {
            vh.sCheck.setChecked(true);
        }
        // default_avatar covers both the loading state and a failed or missing groupImage.
        Glide.with(mContext)
                .load(group.groupImage)
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .into(vh.sAvatar);
        vh.sName.setText(group.groupName);
        vh.sMemberCount.setText(group.memberCount);
        return convertView;
    }

    @Override
    protected void hideLetterHeader(View convertView) {
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.sLetterHeader.setVisibility(View.GONE);
    }

    @Override
    protected void showLetterHeader(View convertView, BaseSort sort) {
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.sLetterHeader.setText(sort.sortLetters);
        vh.sLetterHeader.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {

        @ViewInject(R.id.letter_header)
        public TextView sLetterHeader;

        @ViewInject(R.id.name)
        public TextView sName;

        @ViewInject(R.id.avatar)
        public ImageView sAvatar;

        @ViewInject(R.id.check)
        public CheckBox sCheck;

        @ViewInject(R.id.front)
        public ViewGroup sContainer;

        @ViewInject(R.id.member_count)
        public TextView sMemberCount;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }

        @Event(R.id.front)
        private void frontClick(View v) {
            int position = (int) v.getTag();
            GroupContact group = getItem(position);
            // The checkbox state decides the toggle and agrees with mSelectedGroups because
            // showView set it from there; ticking stores the group under its position and
            // unticking removes that key.
            if (sCheck.isChecked()) {
                mSelectedGroups.remove(position);
                sCheck.setChecked(false);
            } else {
                mSelectedGroups.put(position, group);
                sCheck.setChecked(true);
            }
        }
    }
}
