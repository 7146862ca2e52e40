/*
 * Backs a letter-sectioned contact list on top of BaseSortAdapter, with a tickable checkbox per
 * contact. showView binds the avatar, attribute icon, name and tick state. The letter-header hooks
 * reuse the ViewHolder that showView stored in the row's tag. Ticks are kept in a SparseArray
 * keyed by position and are read back through getSelectedContacts.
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
import com.mitezo.entity.Contact;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SendContentContactAdapter extends BaseSortAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ticked contacts keyed by position in mSorts. A row is ticked when its position is a key.
     */
    private SparseArray<Contact> mSelectedContacts;

    public SendContentContactAdapter(Context context, List<BaseSort> sorts) {
        super(sorts);
        mSelectedContacts = new SparseArray<Contact>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The selection is left as it is, so its keys still refer to positions in the new list.
     */
    public void update(List<BaseSort> list) {
        this.mSorts = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place. The ticked contacts are kept.
     */
    public void clear() {
        mSorts.clear();
        notifyDataSetChanged();
    }

    /**
     * The result is in ascending position order because SparseArray sorts its keys.
     */
    public List<Contact> getSelectedContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        for (int i = 0; i < mSelectedContacts.size(); i++) {
            contacts.add(mSelectedContacts.valueAt(i));
        }
        return contacts;
    }

    @Override
    public int getCount() {
        return mSorts.size();
    }

    @Override
    public Contact getItem(int position) {
        // This cast requires every entry in mSorts to be a Contact.
        return (Contact) mSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View showView(int position, View convertView, ViewGroup parent) {
        Contact contact = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_send_content_contact,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The container's click handler reads the position back from this tag when a click
        // happens.
        holder.sContainer.setTag(position);
        holder.sCheck.setTag(position);

        // A recycled row carries the previous position's tick, so the state is reset from
        // mSelectedContacts on each bind.
        if (mSelectedContacts.indexOfKey(position) < 0) {
            holder.sCheck.setChecked(false);
        } else {
            holder.sCheck.setChecked(true);
        }

        Glide.with(mContext.getApplicationContext()).load(contact.headImage)
                .error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar)
                .into(holder.sAvatar);
        // The attribute icon is loaded with no placeholder or error drawable.
        Glide.with(mContext.getApplicationContext()).load(contact.peopleAttrImage)
                .into(holder.sContactAttr);

        holder.sName.setText(contact.name);
        return convertView;
    }

    @Override
    protected void hideLetterHeader(View convertView) {
        // This requires the view's tag to hold a ViewHolder, which only showView sets.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.sLeeterHeader.setVisibility(View.GONE);

    }

    @Override
    protected void showLetterHeader(View convertView, BaseSort sort) {
        // The header shows the sort entry's sortLetters text.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.sLeeterHeader.setText(sort.sortLetters);
        holder.sLeeterHeader.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        @ViewInject(R.id.front)
        public ViewGroup sContainer;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.contact_attr)
        public ImageView sContactAttr;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.letter_header)
        public TextView sLeeterHeader;
        @ViewInject(R.id.check)
        public CheckBox sCheck;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }

        /**
         * The checkbox is flipped directly and notifyDataSetChanged is not called, so only this
         * row changes.
         */
        @Event(value = {R.id.front})
        private void containerClick(View v) {
            int position = (int) v.getTag();
            Contact contact = getItem(position);
            if (sCheck.isChecked()) {
                mSelectedContacts.remove(position);
                sCheck.setChecked(false);
            } else {
                mSelectedContacts.put(position, contact);
                sCheck.setChecked(true);
            }
        }
    }

}
