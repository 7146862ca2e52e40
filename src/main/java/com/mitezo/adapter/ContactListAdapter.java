/*
 * Binds a sortable, swipeable contact list where each row shows a letter header, a name, a gender
 * label with an age worked out from the birthday, a gender-specific default avatar and an
 * attribute image, plus phone, avatar, delete, edit and group controls. showView inflates each row
 * and stores a ViewHolder in its tag, and fillValues fills that holder for a position. The base
 * class decides when to call showLetterHeader or hideLetterHeader. Each clickable view carries its
 * row position as a tag, so the ViewHolder handlers look up the Contact with getItem and then
 * dial, post an EventBus event, or post a sticky event and open an activity.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.daimajia.swipe.SwipeLayout;
import com.mitezo.entity.Contact;
import com.mitezo.fragments.EditableContactFragment;
import com.mitezo.serviceprovider.ContactInfoActivity;
import com.mitezo.serviceprovider.EditContactActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.serviceprovider.SelectGroupActivity;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.DateUtil;
import com.like.sortlist.BaseSort;
import com.like.sortlist.BaseSortSwipeAdapter;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 通讯录列表
 */

public class ContactListAdapter extends BaseSortSwipeAdapter {

    /**
     * Tag of the event posted when a row's delete button is pressed; the adapter removes nothing
     * itself, so a subscriber matching this tag must handle the Contact.
     */
    public static final String TAG_DELETE_CONTACT_CLICK = "delete_contact_click";

    private Context mContext;
    private LayoutInflater mInflater;
    private RequestManager mRequestManager;

    public ContactListAdapter(Context context, List<BaseSort> sorts) {
        super(sorts);
        mContext = context;
        mRequestManager = Glide.with(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Empties the held list in place, so a list the caller passed in is emptied as well, then
     * redraws.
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
    public Contact getItem(int position) {
        // The cast holds only while every entry in the sort list is a Contact; any other BaseSort
        // type throws ClassCastException here.
        return (Contact) mSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so clear() and later changes act on
     * that same list.
     */
    public void update(List<BaseSort> sorts) {
        mSorts = sorts;
        notifyDataSetChanged();
    }

    @Override
    protected View showView(int position, ViewGroup parent) {
        // A new row is inflated on every call; the ViewHolder goes into the tag because fillValues
        // and both header methods read it back from there.
        View v = mInflater.inflate(R.layout.item_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        return v;
    }

    /**
     * Returns the current calendar year minus the birth year parsed as yyyy-MM-dd; month and day
     * are not compared, so someone born late in year Y counts as current year minus Y for that
     * whole year. Any exception while parsing or converting leaves the result at 0.
     */
    private int getAgeByBirthdat(String birthday) {
        int age = 0;
        try {
            Date date = DateUtil.convert(birthday, "yyyy-MM-dd");
            Calendar birthdayCal = DateUtil.toCalendar(date);
            int birthdayYear = birthdayCal.get(Calendar.YEAR);

            Date datenow = new Date();
            Calendar datenowCal = DateUtil.toCalendar(datenow);
            int datenowYear = datenowCal.get(Calendar.YEAR);

            age = datenowYear - birthdayYear;
        } catch (Exception e) {
        }
        return age;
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
        vh.sLetterHeader.setText(sort.sortLetters);
        vh.sLetterHeader.setVisibility(View.VISIBLE);
        vh.sLetterDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(int position, View convertView) {
        super.fillValues(position, convertView);
        Contact contact = getItem(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();

        Glide.with(mContext)
                .load(contact.peopleAttrImage)
                .into(vh.sAttrImg);
        // The row position is stored on each clickable view so the ViewHolder click handlers can
        // resolve the Contact with getItem(position).
        vh.sAvatarContainer.setTag(position);
        vh.sPhone.setTag(position);
        vh.sBtnDelete.setTag(position);
        vh.sBtnEdit.setTag(position);
        vh.sBtnGroup.setTag(position);

        vh.sName.setText(contact.name);
        int age = getAgeByBirthdat(contact.birthday);
        // Male text is green and female red, each followed by the age, e.g. a male aged 30 shows 男
        // 30; any other gender value, null included, shows 未知 with the age and sets no color.
        if (TextUtils.equals(contact.gender, Contact.GENDER_MALE)) {
            vh.sGender.setTextColor(Color.parseColor("#009944"));
            vh.sGender.setText("男 " + age);
        } else if (TextUtils.equals(contact.gender, Contact.GENDER_FEMALE)) {
            vh.sGender.setTextColor(Color.parseColor("#ff0000"));
            vh.sGender.setText("女 " + age);
        } else {
            vh.sGender.setText("未知 " + age);
        }
        // The default avatar follows the same gender test and is used both while headImage loads
        // and when it fails.
        int defaultHeaderRes = R.drawable.default_unknown;
        if(TextUtils.equals(contact.gender, Contact.GENDER_MALE)){
            defaultHeaderRes = R.drawable.default_male;
        }else if(TextUtils.equals(contact.gender, Contact.GENDER_FEMALE)){
            defaultHeaderRes = R.drawable.default_female;
        }
        mRequestManager.load(contact.headImage).placeholder(defaultHeaderRes).error(defaultHeaderRes).into(vh.sAvatar);
    }

    /**
     * An inner class, so its handlers reach the adapter's getItem and mContext directly; there is
     * one instance per inflated row.
     */
    public class ViewHolder {

        @ViewInject(R.id.letter_header)
        public TextView sLetterHeader;

        @ViewInject(R.id.letter_header_bottom)
        public View sLetterDivider;

        @ViewInject(R.id.swipe)
        public SwipeLayout sSwipeLayout;


        @ViewInject(R.id.gender)
        public TextView sGender;

        @ViewInject(R.id.contact_feature)
        public TextView sContactFeature;

        @ViewInject(R.id.name)
        public TextView sName;

        @ViewInject(R.id.avatar)
        public ImageView sAvatar;

        @ViewInject(R.id.avatar_container)
        public ViewGroup sAvatarContainer;

        @ViewInject(R.id.contact_attr)
        public ImageView sAttrImg;

        @ViewInject(R.id.phone)
        public ImageView sPhone;

        @ViewInject(R.id.btn_delete)
        public Button sBtnDelete;

        @ViewInject(R.id.btn_edit)
        public Button sBtnEdit;

        @ViewInject(R.id.btn_group)
        public Button sBtnGroup;

        public ViewHolder(View convertView) {
            // xUtils binds the @ViewInject fields and @Event handlers below to the views in
            // convertView by their ids.
            x.view().inject(this, convertView);
        }

        @Event(R.id.phone)
        private void phoneClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK lets the start
            // succeed when mContext is not an Activity.
            int position = (int) v.getTag();
            Contact contact = getItem(position);
            String mobile = contact.mobile;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        @Event(R.id.avatar_container)
        private void avatarClick(View v) {
            int position = (int) v.getTag();
            Contact contact = getItem(position);
            // The sticky post comes before startActivity so ContactInfoActivity can still receive
            // the contact id after it registers with EventBus.
            EventBus.getDefault().postSticky(new EventWrapper(
                    contact.id, ContactInfoActivity.class, ContactInfoActivity.REQUEST_GET_CONTACT_DETAIL));
            Intent intent = new Intent(mContext, ContactInfoActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.btn_delete)
        private void delete(View v) {
            int position = (int) v.getTag();
            Contact contact = getItem(position);
            // Closes the swiped row with animation, then posts a non-sticky event, so only
            // subscribers registered at this moment receive the Contact.
            sSwipeLayout.close(true);
            EventBus.getDefault().post(new EventWrapper(contact, TAG_DELETE_CONTACT_CLICK));
        }

        @Event(R.id.btn_edit)
        private void editClick(View v) {
            int position = (int) v.getTag();
            Contact contact = getItem(position);
            sSwipeLayout.close(true);

            // The whole Contact, not just its id, reaches the edit screen through a sticky event
            // posted before the activity starts.
            EventBus.getDefault().postSticky(new EventWrapper(contact, EditableContactFragment.class, EditableContactFragment.REQUEST_EDIT_CONTACT));
            Intent intent = new Intent(mContext, EditContactActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.btn_group)
        private void groupClick(View v) {
            int position = (int) v.getTag();
            Contact contact = getItem(position);
            sSwipeLayout.close(true);

            // Uses the same sticky-then-start order as editing, addressed to SelectGroupActivity
            // with its REQUEST_CONTACT code.
            EventBus.getDefault().postSticky(new EventWrapper(contact, SelectGroupActivity.class, SelectGroupActivity.REQUEST_CONTACT));
            Intent intent = new Intent(mContext, SelectGroupActivity.class);
            mContext.startActivity(intent);
        }
    }

}
