/*
 * Shows phone contacts, by name and mobile, in a letter-sorted list with a checkbox per row,
 * reading the base adapter's mSorts list directly. Ticks are kept in mSelectedContacts, keyed by
 * row position. showView sets each box from that map, and the injected checked-change handler
 * fills or clears it. getSelectedContact returns the ticked contacts in ascending position order.
 */
package com.mitezo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mitezo.entity.PhoneContact;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImportContactAdapter extends BaseSortAdapter {
    /**
     * Keyed by position, so it stays correct only while mSorts keeps its order and length.
     */
    private SparseArray<PhoneContact> mSelectedContacts;

    public ImportContactAdapter(List<BaseSort> content) {
        super(content);
        mSelectedContacts = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return mSorts.size();
    }

    @Override
    public PhoneContact getItem(int position) {
        return (PhoneContact) mSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View showView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        PhoneContact contact = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_contact, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set before setChecked because changing the state of a recycled box calls onCheckClick,
        // which takes the position from this tag; with an old tag, the wrong row's selection would
        // change.
        viewHolder.sCheck.setTag(position);
        if (mSelectedContacts.indexOfKey(position) < 0) {
            viewHolder.sCheck.setChecked(false);
        } else {
            viewHolder.sCheck.setChecked(true);
        }
        viewHolder.sName.setText(contact.name);
        viewHolder.sMp.setText(contact.mobile);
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

    public List<PhoneContact> getSelectedContact() {
        List<PhoneContact> res = new ArrayList<>();
        // Builds a new list on each call; with nothing ticked it is empty.
        for (int i = 0; i < mSelectedContacts.size(); i++) {
            res.add(mSelectedContacts.valueAt(i));
        }
        return res;
    }

    public class ViewHolder {
        @ViewInject(R.id.letter_header)
        public TextView sLetterHeader;
        @ViewInject(R.id.check)
        public CheckBox sCheck;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.mp)
        public TextView sMp;

        public ViewHolder(View itemView) {
            // Binds the four views and hooks onCheckClick to the checkbox.
            x.view().inject(this, itemView);
        }

        @Event(type = CompoundButton.OnCheckedChangeListener.class, value = R.id.check)
        private void onCheckClick(CompoundButton buttonView, boolean isChecked) {
            int position = (int) buttonView.getTag();
            // Example: ticking row 4 stores key 4 with that row's contact, and unticking it again
            // deletes key 4.
            PhoneContact contact = getItem(position);
            if (isChecked) {
                mSelectedContacts.put(position, contact);
            } else {
                mSelectedContacts.remove(position);
            }
        }
    }
}
