/*
 * Lists the members of one group, mGroup, in a letter-sorted list with an avatar, a name and an
 * exit button per row. Avatars load through Glide with a placeholder chosen by the contact's
 * gender. Pressing exit sends a delete request for that contact and group, using the access token
 * from mOwner.mLoginResult. If the reply's errCode is 0, the contact is removed from mSorts and
 * the list is redrawn; any other code only shows a toast. The context, data fetcher and error
 * listener are also read from mOwner.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.M;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortAdapter;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ManageGroupAdapter extends BaseSortAdapter {
    private M mOwner;
    /**
     * Only its id is read, as the group that members are removed from.
     */
    private GroupContact mGroup;

    public ManageGroupAdapter(M owner, GroupContact group, List<BaseSort> contacts) {
        super(contacts);
        this.mGroup = group;
        this.mOwner = owner;
    }

    @Override
    public int getCount() {
        return mSorts.size();
    }

    @Override
    public Contact getItem(int position) {
        return (Contact) mSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View showView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Contact contact = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_group_contact, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The exit button's tag carries the current row position, and exitClick reads it on the
        // tap.
        viewHolder.sExit.setTag(position);
        viewHolder.sName.setText(contact.name);
        // The placeholder is picked from the string value "2", "1" or "0". Any other value, or
        // none, loads nothing, so a recycled avatar keeps the previous image.
        if (Contact.GENDER_FEMALE.equals(contact.gender)) {
            // Each branch builds the same Glide call and differs only in the drawable, which is
            // used both as the placeholder and when headImage fails to load.
            Glide.with(mOwner.mContext).load(contact.headImage)
                    .placeholder(R.drawable.default_female)
                    .error(R.drawable.default_female)
                    .into(viewHolder.sAvatar);
        } else if (Contact.GENDER_MALE.equals(contact.gender)) {
            Glide.with(mOwner.mContext).load(contact.headImage)
                    .placeholder(R.drawable.default_male)
                    .error(R.drawable.default_male)
                    .into(viewHolder.sAvatar);
        } else if (Contact.GENDER_UNKNOWN.equals(contact.gender)) {
            Glide.with(mOwner.mContext).load(contact.headImage)
                    .placeholder(R.drawable.default_unknown)
                    .error(R.drawable.default_unknown)
                    .into(viewHolder.sAvatar);
        }
        return convertView;
    }

    @Override
    protected void hideLetterHeader(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.sHeader.setVisibility(View.GONE);
    }

    @Override
    protected void showLetterHeader(View convertView, BaseSort sortContact) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.sHeader.setText(sortContact.sortLetters);
        viewHolder.sHeader.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        @ViewInject(R.id.letter_header)
        public TextView sHeader;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.exit)
        public Button sExit;

        public ViewHolder(View itemView) {
            // Binds the four views and registers exitClick for the exit button.
            x.view().inject(this, itemView);
        }

        @Event(R.id.exit)
        private void exitClick(View v) {
            // The contact is captured at click time, not its position: an earlier removal may
            // shift the rows before this reply comes.
            final Contact contact = getItem((int) v.getTag());
            // Network failures go to mOwner.mErrorListener; only a reply that arrives is parsed
            // here.
            mOwner.mDataFetcher.fetchDeleteContactFromGroup(mOwner.mLoginResult.accessToken, mGroup.id, contact.id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response string is parsed into a CommonResult, and its errCode decides
                    // the branch.
                    CommonResult<String> res = GsonConverter.toCommonResultString(response);
                    if (res.errCode == 0) {
                        Toast.makeText(mOwner.mContext, "退组成功", Toast.LENGTH_SHORT).show();
                        // The captured contact's row is removed and the list redrawn, so the later
                        // rows shift up by one.
                        mSorts.remove(contact);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mOwner.mContext, "退组失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, mOwner.mErrorListener);
        }
    }
}
