/*
 * Presents one search result as a single list of three sections in a fixed order: contacts, then
 * address-book messages, then contact groups. init appends the non-empty sections to mAllResults
 * and records where each section starts. getItemViewType maps a position to its section from the
 * section sizes, which picks the row layout and the header shown on each section's first row.
 * Message rows carry only ids, so setupAdm fetches the group or the other chat party from the
 * network and fills the row when the reply arrives, unless the row has been reused meanwhile.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.AddressBookMessage;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.M;
import com.mitezo.entity.SearchResult;
import com.mitezo.network.ContactGroupService;
import com.mitezo.network.ContactService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.like.likeutils.network.RetrofitCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 搜索适配器
 */
public class SearchAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Flat, section-ordered list of Contact, AddressBookMessage and GroupContact objects; getView
     * casts each item according to its view type.
     */
    private List<Object> mAllResults;
    private SearchResult mSearchResult;

    /**
     * View type values must stay within 0 to getViewTypeCount() - 1, which BaseAdapter's view
     * recycling requires.
     */
    public static final int TYPE_CONTACT = 0;//联系人
    public static final int TYPE_CONTENT = 1;//内容
    public static final int TYPE_GROUP = 2;

    /**
     * A start index of -1 marks an absent section; no position equals it, so that section shows no
     * header.
     */
    private int mContactFirstPos = -1;//联系人第一条
    private int mGroupFirstPos = -1;//群第一条
    private int mMsgFirstPos = -1;//内容第一条

    private ContactService mContactService;
    private CurrentUser mCurrentUser;
    private ContactGroupService mContactGroupService;
    private M m;

    public SearchAdapter(Context context, SearchResult searchResult, M m) {
        mAllResults = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        init(searchResult);
        mContactService = RetrofitUtil.getService(ContactService.class);
        // Reads the current user from the parameter, because the m field is assigned only on the
        // constructor's last line.
        mCurrentUser = m.getCurrentUser();
        mContactGroupService = RetrofitUtil.getService(ContactGroupService.class);
        this.m = m;
    }

    public void update(SearchResult searchResult) {
        // init appends to mAllResults, so the old results must be removed first or they would stay
        // at the front of the list.
        mAllResults.clear();
        init(searchResult);
        notifyDataSetChanged();
    }

    private void init(SearchResult searchResult) {
        mSearchResult = searchResult;
        mContactFirstPos = -1;
        mGroupFirstPos = -1;
        mMsgFirstPos = -1;

        if (searchResult.contacts != null && searchResult.contacts.size() != 0) {
            mAllResults.addAll(searchResult.contacts);
            mContactFirstPos = 0;
        }
        if (searchResult.addressBookMessage != null && searchResult.addressBookMessage.size() != 0) {
            mAllResults.addAll(searchResult.addressBookMessage);
            // Messages follow the contacts, so they start at the contact count. Example: 2
            // contacts, 0 messages and 3 groups give mContactFirstPos 0, mMsgFirstPos -1,
            // mGroupFirstPos 2, with the groups at positions 2 to 4.
            mMsgFirstPos = size(searchResult.contacts);
        }
        if (searchResult.contactsGroup != null && searchResult.contactsGroup.size() != 0) {
            mAllResults.addAll(searchResult.contactsGroup);
            mGroupFirstPos = size(searchResult.contacts) + size(searchResult.addressBookMessage);
        }
    }

    /**
     * A section the result leaves null counts as empty.
     */
    private static int size(List<?> section) {
        return section == null ? 0 : section.size();
    }

    @Override
    public int getCount() {
        return mAllResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 contacts, 0 messages and 3 groups: positions 0 and 1 are contacts, and
        // position 2 fails both tests (2 < 2 and 2 < 2 + 0), so it is a group. The sizes come from
        // mSearchResult, the same result init built the list from.
        if (position < size(mSearchResult.contacts)) {
            return TYPE_CONTACT;
        } else if (position < size(mSearchResult.contacts) + size(mSearchResult.addressBookMessage)) {
            return TYPE_CONTENT;
        } else {
            return TYPE_GROUP;
        }
    }

    @Override
    public int getViewTypeCount() {
        // One layout per section; the list hands back only a recycled view of the same type, so
        // the tag casts below match the holder kind.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type gets set; the other two stay null and are not read.
        ContactViewHolder contactVh = null;
        MsgViewHolder msgVh = null;
        GroupViewHolder groupVh = null;
        Object obj = getItem(position);
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case TYPE_CONTACT:
                    convertView = mInflater.inflate(R.layout.item_search_contact, parent, false);
                    contactVh = new ContactViewHolder(convertView);
                    convertView.setTag(contactVh);
                    break;
                case TYPE_CONTENT:
                    convertView = mInflater.inflate(R.layout.item_search_content, parent, false);
                    msgVh = new MsgViewHolder(convertView);
                    convertView.setTag(msgVh);
                    break;
                case TYPE_GROUP:
                    convertView = mInflater.inflate(R.layout.item_search_group, parent, false);
                    groupVh = new GroupViewHolder(convertView);
                    convertView.setTag(groupVh);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_CONTACT:
                    contactVh = (ContactViewHolder) convertView.getTag();
                    break;
                case TYPE_CONTENT:
                    msgVh = (MsgViewHolder) convertView.getTag();
                    break;
                case TYPE_GROUP:
                    groupVh = (GroupViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_CONTACT:
                Contact contact = (Contact) obj;
                // Only the first row of a section shows the header, and every other row hides it,
                // since a reused view may have shown it.
                if (position == mContactFirstPos) {
                    contactVh.sHeader.setVisibility(View.VISIBLE);
                } else {
                    contactVh.sHeader.setVisibility(View.GONE);
                }
                contactVh.sName.setText(contact.name);
                Glide.with(mContext)
                        .load(contact.headImage)
                        .error(R.drawable.default_avatar)
                        .placeholder(R.drawable.default_avatar)
                        .into(contactVh.sAvatar);
                break;
            case TYPE_CONTENT:
                final AddressBookMessage adm = (AddressBookMessage) obj;
                if (position == mMsgFirstPos) {
                    msgVh.sHeader.setVisibility(View.VISIBLE);
                } else {
                    msgVh.sHeader.setVisibility(View.GONE);
                }
                // Starts the asynchronous name and avatar lookup, while the message text is set at
                // once.
                setupAdm(adm, msgVh);
                msgVh.sContent.setText(adm.msgBody.msg);
                break;
            case TYPE_GROUP:
                GroupContact group = (GroupContact) obj;
                if (position == mGroupFirstPos) {
                    groupVh.sHeader.setVisibility(View.VISIBLE);
                } else {
                    groupVh.sHeader.setVisibility(View.GONE);
                }
                groupVh.sName.setText(group.groupName);
                Glide.with(mContext)
                        .load(group.groupImage)
                        .error(R.drawable.default_avatar)
                        .placeholder(R.drawable.default_avatar)
                        .into(groupVh.sAvatar);
                break;
        }
        return convertView;
    }

    public class ContactViewHolder {
        @ViewInject(R.id.header)
        public ViewGroup sHeader;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.name)
        public TextView sName;

        public ContactViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    public class GroupViewHolder {
        @ViewInject(R.id.header)
        public ViewGroup sHeader;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.name)
        public TextView sName;

        public GroupViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    public class MsgViewHolder {
        @ViewInject(R.id.header)
        public ViewGroup sHeader;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.content)
        public TextView sContent;

        public MsgViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }


    /**
     * Looks up the group, or the other chat party, by id and fills the holder when the reply
     * arrives, unless the holder has since been bound to another message. Nothing is loaded if
     * neither id is present.
     */
    private void setupAdm(final AddressBookMessage adm, final MsgViewHolder vh) {
        // Tagging the name view with this message lets the callbacks detect a reused row: they
        // update the views only while the tag is still this same object, compared by identity.
        vh.sName.setTag(adm);
        // A group id takes precedence. A message with neither a group id nor both user ids starts
        // no request.
        if (!TextUtils.isEmpty(adm.groupID)) {
            // 这是群名字
            Call<CommonResult<GroupContact>> call = mContactGroupService.getGroupById(m.getAuthorization(), adm.groupID);
            call.enqueue(new RetrofitCallback<CommonResult<GroupContact>>() {
                @Override
                public void onResponse(Call<CommonResult<GroupContact>> call, Response<CommonResult<GroupContact>> response) {
                    if (response.isSuccessful() && vh.sName.getTag() == adm) {
                        CommonResult<GroupContact> result = response.body();
                        if (result.errCode == 0) {
                            GroupContact group = result.data;
                            Glide.with(mContext)
                                    .load(group.groupImage)
                                    .placeholder(R.drawable.default_avatar)
                                    .error(R.drawable.default_avatar)
                                    .into(vh.sAvatar);
                            // Clears any strike-through that onFailure set on this view during an
                            // earlier bind.
                            vh.sName.getPaint().setFlags(0);
                            vh.sName.setText(group.groupName);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonResult<GroupContact>> call, Throwable t) {
                    // IOException failures, such as a lost connection, leave the row unchanged;
                    // any other failure marks the group as deleted with struck-through text.
                    if (!(t instanceof IOException) && vh.sName.getTag() == adm) {
                        vh.sName.setText("此组已经被删除");
                        vh.sName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(adm.sendUserID) && !TextUtils.isEmpty(adm.receiverUserID)) {
            // 点对点的聊天记录
            String otherUserId = adm.sendUserID.equals(mCurrentUser.userID) ? adm.receiverUserID : adm.sendUserID;
            // otherUserId is the party that is not the current user: if the sender is the current
            // user the receiver is fetched, otherwise the sender is.
            Call<CommonResult<Contact>> call = mContactService.getContactById(m.getAuthorization(), otherUserId);
            call.enqueue(new RetrofitCallback<CommonResult<Contact>>() {
                @Override
                public void onResponse(Call<CommonResult<Contact>> call, Response<CommonResult<Contact>> response) {
                    // As with groups, a reply counts only when errCode is 0.
                    if (response.isSuccessful() && response.body().errCode == 0 && vh.sName.getTag() == adm) {
                        CommonResult<Contact> result = response.body();
                        Contact contact = result.data;
                        contact.showGender(mContext, vh.sAvatar);
                        vh.sName.getPaint().setFlags(0);
                        vh.sName.setText(contact.name);
                    }
                }

                @Override
                public void onFailure(Call<CommonResult<Contact>> call, Throwable t) {
                    // As with groups, network IOExceptions are ignored and other failures mark the
                    // contact as deleted.
                    if (!(t instanceof IOException) && vh.sName.getTag() == adm) {
                        vh.sName.setText("此联系人已被删除");
                        vh.sName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                }
            });
        }
    }
}
