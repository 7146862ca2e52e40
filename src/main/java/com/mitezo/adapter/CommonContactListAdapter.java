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
import com.bumptech.glide.RequestManager;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.mitezo.entity.ChatMsg;
import com.mitezo.entity.CommonChat;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.M;
import com.mitezo.fragments.CommonContactListFragment;
import com.mitezo.network.ContactService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.AddEditContactGroupActivity;
import com.mitezo.serviceprovider.ContactInfoActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.CalendarUtil;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 *
 *	主页：联系人最后一条消息列表adapter
 */
public class CommonContactListAdapter extends BaseSwipeAdapter {
    /**
     * Contacts already fetched, keyed by contactOtherId. Entries are written only from successful
     * network responses and are dropped by update().
     */
    private LayoutInflater mInflater;
    private List<CommonChat> mChats;
    private Context mContext;
    private RequestManager mRequestManager;

    private Map<String, Contact> mContacts;
    private Map<String, GroupContact> mGroups;
    private ContactService mContactService;

    private M m;

    /**
     * A null list becomes an empty one, so getCount() returns 0. A non-null list is kept by
     * reference, so clear() and add() change the caller's list too.
     */
    public CommonContactListAdapter(Context context, List<CommonChat> commonChats, M m) {
        this.m = m;

        mContext = context;
        if (commonChats == null) {
            mChats = new ArrayList<>();
        } else {
            this.mChats = commonChats;
        }

        // Glide is bound to the application context, so image loads are not tied to the lifecycle
        // of the activity that owns the list.
        mRequestManager = Glide.with(context.getApplicationContext());

        mInflater = LayoutInflater.from(context);

        mContacts = new HashMap<>();
        mGroups = new HashMap<>();

        mContactService = RetrofitUtil.getService(ContactService.class);
    }

    public void clear() {
        mChats.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mChats.size();
    }

    @Override
    public CommonChat getItem(int position) {
        return mChats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so every id shifts by one after add() inserts at the front.
        return position;
    }

    /**
     * Both caches are dropped, so every row fetches its contact or group again on its next fill.
     */
    public void update(List<CommonChat> chats) {
        this.mChats = chats;

        mContacts.clear();
        mGroups.clear();
        notifyDataSetChanged();
    }

    /**
     * New chats go on top at index 0, and every existing row moves down one position.
     */
    public void add(CommonChat chat) {
        this.mChats.add(0, chat);
        notifyDataSetChanged();
    }

    /**
     * Gender "1" gets the male default, "2" the female one, and anything else (null included) the
     * unknown one.
     */
    private void setupContactView(Contact contact, ViewHolder vh) {
        vh.sName.setText(contact.name);
        /** set headImage*/
        int defaDrawable;
        if (TextUtils.equals(Contact.GENDER_MALE, contact.gender)) {
            defaDrawable = R.drawable.default_male;
        } else if (TextUtils.equals(Contact.GENDER_FEMALE, contact.gender)) {
            defaDrawable = R.drawable.default_female;
        } else {
            defaDrawable = R.drawable.default_unknown;
        }
        // The same drawable is the placeholder and the error image, so an empty or failing
        // headImage still shows the gender default.
        mRequestManager.load(contact.headImage).placeholder(defaDrawable).error(defaDrawable).into(vh.sAvatar);
    }

    private void setupGroupView(GroupContact group, ViewHolder vh) {
        vh.sName.setText(group.groupName);
        mRequestManager.load(group.groupImage)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(vh.sAvatar);
    }

    @Override
    public void fillValues(int position, View convertView) {
        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final CommonChat chat = getItem(position);

        // Click handlers read the position from these tags. Views are recycled, so the tags must
        // be reset on every fill.
        vh.sAvatarContainer.setTag(position);
        // This list has no letter sections, so the header and divider from the shared layout are
        // always hidden.
        vh.sLetterHeader.setVisibility(View.GONE);
        vh.sLetterDivider.setVisibility(View.GONE);
        vh.sPhone.setTag(position);

        vh.sBtnDelete.setTag(position);
        vh.sBtnEdit.setTag(position);
        vh.sBtnGroup.setTag(position);
        // The chat the row shows now; a reply for another chat must not fill this holder.
        vh.sName.setTag(chat);

        // 个人联系人：按id加载并缓存
        if (!TextUtils.isEmpty(chat.contactOtherId)) {
            Contact contact = mContacts.get(chat.contactOtherId);
            if(contact == null) {
                // The cache is filled only in the callback. A failed request is therefore retried
                // on the next fill of a row with this id.
                Call<CommonResult<Contact>> cCall = mContactService.getContactById(m.getAuthorization(), chat.contactOtherId);
                cCall.enqueue(new RetrofitCallback<CommonResult<Contact>>() {
                    @Override
                    public void onResponse(Call<CommonResult<Contact>> call, Response<CommonResult<Contact>> response) {
                        // A non-2xx response, or one with a nonzero errCode, leaves the row as it
                        // was and caches nothing.
                        if(response.isSuccessful() && response.body().errCode == 0) {
                            Contact contact = response.body().data;

                            // The holder captured when the request was made is filled only if it
                            // still shows this chat; a recycled row waits for its own reply.
                            if (vh.sName.getTag() == chat) setupContactView(contact, vh);
                            mContacts.put(chat.contactOtherId, contact);
                        }
                    }
                });
            } else {
                setupContactView(contact, vh);
            }
        }

        // 群组：按id加载并缓存
        if (!TextUtils.isEmpty(chat.groupId)) {
            GroupContact group = mGroups.get(chat.groupId);
            if(group == null) {
                Call<CommonResult<GroupContact>> gCall = mContactService.getGroupDetail(m.getAuthorization(), chat.groupId);
                gCall.enqueue(new RetrofitCallback<CommonResult<GroupContact>>() {
                    @Override
                    public void onResponse(Call<CommonResult<GroupContact>> call, Response<CommonResult<GroupContact>> response) {
                        if(response.isSuccessful() && response.body().errCode == 0) {
                            GroupContact group = response.body().data;

                            if (vh.sName.getTag() == chat) setupGroupView(group, vh);
                            mGroups.put(chat.groupId, group);
                        }
                    }
                });
            } else {
                setupGroupView(group, vh);
            }
        }

        /** set time*/
        vh.sTime.setText(CalendarUtil.getReadableDate(chat.date));
        vh.sContactFeature.setVisibility(View.GONE);

        // A count of 0 hides the badge. Any other value is shown as its number.
        if (chat.unread == 0) {
            vh.sUnreadCount.setVisibility(View.GONE);
        } else {
            vh.sUnreadCount.setVisibility(View.VISIBLE);
            vh.sUnreadCount.setText(chat.unread + "");
        }

        if(null == chat.msgs || 0 == chat.msgs.size()) {
            vh.sContent.setText("");
        }else {
            // The last element of msgs is taken as the latest message and shown as the preview.
            ChatMsg chatMsg = chat.msgs.get(chat.msgs.size() - 1);
            vh.sContent.setText(chatMsg.msg);
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // attachToRoot is false: the parent supplies layout params, and the list attaches the view
        // itself.
        View v = mInflater.inflate(R.layout.item_common_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);

        v.setTag(vh);
        return v;
    }

    public class ViewHolder {
        @ViewInject(R.id.letter_header)
        public TextView sLetterHeader;
        @ViewInject(R.id.letter_header_bottom)
        public View sLetterDivider;

        @ViewInject(R.id.avatar_container)
        public ViewGroup sAvatarContainer;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.name)
        public TextView sName;

        @ViewInject(R.id.content)
        TextView sContent;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.contact_feature)
        public TextView sContactFeature;

        @ViewInject(R.id.phone)
        public ImageView sPhone;
        @ViewInject(R.id.unread_count)
        public TextView sUnreadCount;

        @ViewInject(R.id.swipe)
        public SwipeLayout sSwipeLayout;
        @ViewInject(R.id.btn_delete)
        public Button sBtnDelete;
        @ViewInject(R.id.btn_edit)
        public Button sBtnEdit;
        @ViewInject(R.id.btn_group)
        public Button sBtnGroup;

        @Event(R.id.btn_delete)
        private void delete(View view) {
            // The tag holds the position set in fillValues. The cast unboxes that Integer.
            int position = (int) view.getTag();
            CommonChat chat = getItem(position);

            sSwipeLayout.close(true);

            // No row is removed here. The chat is posted with code 0, and
            // CommonContactListFragment does the deletion.
            EventBus.getDefault().post(new EventWrapper(chat, CommonContactListFragment.class, CommonContactListFragment.REQUEST_DELETE_MESSAGE));
        }

        @Event(R.id.avatar_container)
        private void avatarClick(View view) {
            int position = (int) view.getTag();
            CommonChat commonChat = getItem(position);

            // The contact id is checked first, so it wins when a chat has both ids.
            if (!TextUtils.isEmpty(commonChat.contactOtherId)) {
                /** send contact's contactId to ContactInfoActivity*/
                EventBus.getDefault().postSticky(new EventWrapper(commonChat.contactOtherId, ContactInfoActivity.class, ContactInfoActivity.REQUEST_GET_CONTACT_DETAIL));

                // The sticky post comes before startActivity, so the id is already waiting when
                // ContactInfoActivity registers.
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                mContext.startActivity(intent);
            } else if (!TextUtils.isEmpty(commonChat.groupId)) {
                /** send groupId to AddEditContactGroupActivity*/
                EventBus.getDefault().postSticky(new EventWrapper(commonChat.groupId, AddEditContactGroupActivity.class, AddEditContactGroupActivity.REQUEST_EDIT_GROUP_ID));

                Intent intent = new Intent(mContext, AddEditContactGroupActivity.class);
                mContext.startActivity(intent);
            }
        }

        public ViewHolder(View convertView) {
            // Injection must run before any field is touched below.
            x.view().inject(this, convertView);

            // Only delete stays visible in the swipe menu.
            sBtnEdit.setVisibility(View.GONE);
            sBtnGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

}
