package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.mitezo.entity.GroupContact;
import com.mitezo.fragments.ContactGroupFragment;
import com.mitezo.serviceprovider.AddEditContactGroupActivity;
import com.mitezo.serviceprovider.GroupManageActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortSwipeAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Every BaseSort in the list must be a GroupContact, or getItem throws ClassCastException.
 */
public class ContactGroupAdapter extends BaseSortSwipeAdapter {
    private LayoutInflater mInflater;
    private Context mContext;

    public ContactGroupAdapter(Context context, List<BaseSort> sorts) {
        super(sorts);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * This empties the list passed to the constructor or to the last update().
     */
    public void clear() {
        mSorts.clear();
        notifyDataSetChanged();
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
        return position;
    }

    public void update(List<BaseSort> sorts) {
        this.mSorts = sorts;
        notifyDataSetChanged();
    }

    @Override
    protected View showView(int position, ViewGroup parent) {
        // The holder must be set as the tag before returning, because the header hooks and
        // fillValues read it from there.
        View v = mInflater.inflate(R.layout.item_contact_group, parent, false);
        ViewHolder vh = new ViewHolder(v);

        v.setTag(vh);
        return v;
    }

    @Override
    protected void hideLetterHeader(View convertView) {
        ViewHolder vh = (ViewHolder) convertView.getTag();

        vh.sLetterHeader.setVisibility(View.GONE);
        vh.sLetterDivider.setVisibility(View.GONE);
    }

    @Override
    protected void showLetterHeader(View convertView, BaseSort sort) {
        ViewHolder vh = (ViewHolder) convertView.getTag();

        // The section header shows the sort's sortLetters.
        vh.sLetterHeader.setText(sort.sortLetters);
        vh.sLetterHeader.setVisibility(View.VISIBLE);
        vh.sLetterDivider.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        @ViewInject(R.id.letter_header)
        TextView sLetterHeader;
        @ViewInject(R.id.letter_header_bottom)
        View sLetterDivider;

        @ViewInject(R.id.avatar)
        ImageView sAvatar;
        @ViewInject(R.id.name)
        TextView sName;
        @ViewInject(R.id.state)
        public TextView sState;

        @ViewInject(R.id.member_count)
        public TextView sMemberCount;
        @ViewInject(R.id.swipe)
        public SwipeLayout sSwipeLayout;
        @ViewInject(R.id.delete)
        public Button sDelete;
        @ViewInject(R.id.btn_edit)
        public Button sEdit;
        @ViewInject(R.id.manage)
        public Button sBtnManage;

        @Event(R.id.manage)
        private void manageClick(View view) {
            // Position tags are set in fillValues for each recycled row.
            int position = (int) view.getTag();
            GroupContact group = getItem(position);

            sSwipeLayout.close(true);

            /** pass group*/
            EventBus.getDefault().postSticky(new EventWrapper(group, GroupManageActivity.class, GroupManageActivity.REQUEST_MANAGE_GROUP));
            // The group is posted sticky with code 100 before the start, so GroupManageActivity
            // finds it when it registers.
            Intent intent = new Intent(mContext, GroupManageActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.delete)
        private void deleteClick(View view) {
            int position = (int) view.getTag();
            GroupContact group = getItem(position);

            sSwipeLayout.close(true);
            // No row is removed here. ContactGroupFragment receives the group with code 0 and does
            // the deletion.
            EventBus.getDefault().post(new EventWrapper(group, ContactGroupFragment.class, ContactGroupFragment.REQUEST_DELETE_GROUP));
        }

        @Event(R.id.btn_edit)
        private void editClick(View view) {
            int position = (int) view.getTag();
            GroupContact group = getItem(position);

            sSwipeLayout.close(true);
            // Editing sends the whole group with code 0. The contact list instead sends only a
            // group id with code 101 to the same activity.
            EventBus.getDefault().postSticky(new EventWrapper(group, AddEditContactGroupActivity.class, AddEditContactGroupActivity.REQUEST_EDIT_GROUP));

            Intent intent = new Intent(mContext, AddEditContactGroupActivity.class);
            mContext.startActivity(intent);
        }

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(int position, View convertView) {
        super.fillValues(position, convertView);

        GroupContact contact = getItem(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();

        vh.sEdit.setTag(position);
        vh.sBtnManage.setTag(position);
        vh.sDelete.setTag(position);

        vh.sName.setText(contact.groupName);
        // groupType "2" is shown as 动态. Any other value, null included, is shown as 静态.
        if (TextUtils.equals(contact.groupType, GroupContact.TYPE_DYNAMIC)) {
            vh.sState.setText("动态");
        } else {
            vh.sState.setText("静态");
        }

        vh.sMemberCount.setText(contact.memberCount);

        // The same default avatar is the placeholder and the error image, so a missing groupImage
        // still shows an avatar.
        Glide.with(mContext.getApplicationContext())
                .load(contact.groupImage)
                .asBitmap()
                .centerCrop()
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .into(vh.sAvatar);
    }
}
