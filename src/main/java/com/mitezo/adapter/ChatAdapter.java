/*
 * Binds a list of chat messages to a ListView, choosing one of six row layouts from each message's
 * type: text, image or news, in a TO form that shows the user's own avatar and a FROM form that
 * shows the other side's avatar. getView either inflates a layout and creates an injected holder
 * for a new row, or reuses the holder stored in a recycled row's tag, and then fills in the time
 * label, content and avatar. Time labels depend on state kept across calls. mTimePositions
 * remembers the positions whose label was shown. mCurrentMsgTime and mNewMsg, set through addMsg,
 * let a freshly appended message get its own label. News messages get a nested ChatNewsAdapter,
 * cached per position.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.ChatMsg;
import com.mitezo.entity.Contact;
import com.mitezo.network.APIS;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.CalendarUtil;
import com.like.likeutils.util.ListViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChatAdapter extends BaseAdapter {
    /**
     * AVATAR_MY and AVATAR_OTHERS only pick the URL source in getAvatar and are not view types.
     */
    private static final int AVATAR_MY = 0;
    private static final int AVATAR_OTHERS = 1;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatMsg> mMsgs;
    /**
     * Nested news adapters are cached by list position until update() gives a new list, so a
     * position keeps its first adapter across rebinds.
     */
    private SparseArray<ChatNewsAdapter> mChatFromNewsAdapters;
    private SparseArray<ChatNewsAdapter> mChatToNewsAdapters;
    /**
     * Positions whose time label has been shown; showTime keeps them shown on later binds, and
     * neither update nor any other method clears the list.
     */
    private List<Integer> mTimePositions;
    private String mMyAvatar;
    private String mOthersAvatar;
    /**
     * Contacts keyed by id, filled by setContacts and read by getAvatar with a message's
     * receiverUserId as the key.
     */
    private Map<String, Contact> mContacts;
    /**
     * The last message passed to addMsg; showTime compares each bound message with it through
     * equals.
     */
    private ChatMsg mNewMsg;
    /**
     * Date of the last item as of that item's most recent bind, written at the end of showTime; it
     * starts at 0.
     */
    private long mCurrentMsgTime = 0;

    /**
     * A null list is replaced by an empty ArrayList so that getCount returns 0; a non-null list is
     * kept by reference, not copied.
     */
    public ChatAdapter(Context context, List<ChatMsg> msgs) {
        mInflater = LayoutInflater.from(context);
        if (msgs == null) {
            mMsgs = new ArrayList<>();
        } else {
            mMsgs = msgs;
        }
        mContext = context;
        mChatToNewsAdapters = new SparseArray<>();
        mChatFromNewsAdapters = new SparseArray<>();
        mTimePositions = new ArrayList<>();
        mContacts = new HashMap<>();
    }

    /**
     * notifyDataSetChanged makes the visible rows rebind, so the new URL reaches their avatars.
     */
    public void setMyAvatar(String myAvatar) {
        mMyAvatar = myAvatar;
        notifyDataSetChanged();
    }

    public void setOthersAvatar(String othersAvatar) {
        mOthersAvatar = othersAvatar;
        notifyDataSetChanged();
    }

    /**
     * A contact whose id is already present replaces the earlier entry, and entries are never
     * removed; a null list throws NullPointerException in the loop.
     */
    public void setContacts(List<Contact> contacts) {
        for (Contact contact : contacts) {
            mContacts.put(contact.id, contact);
        }
    }

    /**
     * Returns an empty string when no URL can be found: for AVATAR_MY when mMyAvatar is empty, and
     * for AVATAR_OTHERS when mOthersAvatar is empty and no contact matches. Example: mOthersAvatar
     * empty and a matching contact whose headImage is "a.png" gives APIS.BASE_URL followed by
     * "a.png".
     */
    private String getAvatar(int type, ChatMsg msg) {
        String url = "";

        if (type == AVATAR_MY && !TextUtils.isEmpty(mMyAvatar)) {
            url = mMyAvatar;
        } else if (type == AVATAR_OTHERS) {
            if (!TextUtils.isEmpty(mOthersAvatar)) {
                url = mOthersAvatar;
            } else { // fall back to the contact's head image
                // The lookup key is the message's receiverUserId.
                Contact contact = mContacts.get(msg.receiverUserId);
                url = (contact == null) ? "" : APIS.BASE_URL + contact.headImage;
            }
        }

        return url;
    }

    /**
     * The given list is kept, not copied, so addMsg later appends to the caller's list. The news
     * adapters cached for the old list's positions are dropped.
     */
    public void update(List<ChatMsg> msgs) {
        if (msgs == null) {
            mMsgs = new ArrayList<>();
        } else {
            mMsgs = msgs;
        }
        mChatFromNewsAdapters.clear();
        mChatToNewsAdapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMsgs.size();
    }

    @Override
    public ChatMsg getItem(int position) {
        return mMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The ListView requires getItemViewType to return a value from 0 to 5, so every ChatMsg.type
     * in the list must fall in that range.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * The message type doubles as the view type, so any recycled row handed to getView was built
     * from the same layout as the one this position needs.
     */
    @Override
    public int getItemViewType(int position) {
        return mMsgs.get(position).type;
    }

    /**
     * With an empty URL no Glide load starts and the ImageView is left as it is; otherwise
     * default_avatar shows while loading and on error.
     */
    private void setAvatar(int type, ChatMsg msg, ImageView avatar) {
        String url = getAvatar(type, msg);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext.getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        Object holder = null;

        // A recycled row's tag is cast in the switch below without checks; this is correct because
        // the row was inflated for the same view type.
        if (null == view) {
            switch (type) {
                case ChatMsg.TYPE_FROM_TEXT:
                    view = mInflater.inflate(R.layout.item_chat_from_text, viewGroup, false);
                    // LinkMovementMethod makes links inside text messages respond to taps; it is
                    // set once per inflated row and stays on the TextView when the row is
                    // recycled.
                    holder = new ChatFromViewHolder(view);
                    ((ChatFromViewHolder) holder).sFromMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    view.setTag(holder);
                    break;
                case ChatMsg.TYPE_FROM_IMG:
                    view = mInflater.inflate(R.layout.item_chat_from_img, viewGroup, false);
                    holder = new ChatFromViewHolder(view);
                    view.setTag(holder);
                    break;
                case ChatMsg.TYPE_FROM_NEWS:
                    view = mInflater.inflate(R.layout.item_chat_from_news, viewGroup, false);
                    holder = new ChatFromNewsViewHolder(view);
                    view.setTag(holder);
                    break;
                case ChatMsg.TYPE_TO_TEXT:
                    view = mInflater.inflate(R.layout.item_chat_to_text, viewGroup, false);
                    holder = new ChatToViewHolder(view);
                    ((ChatToViewHolder) holder).sToMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    view.setTag(holder);
                    break;
                case ChatMsg.TYPE_TO_IMG:
                    view = mInflater.inflate(R.layout.item_chat_to_img, viewGroup, false);
                    holder = new ChatToViewHolder(view);
                    view.setTag(holder);
                    break;
                case ChatMsg.TYPE_TO_NEWS:
                    view = mInflater.inflate(R.layout.item_chat_to_news, viewGroup, false);
                    holder = new ChatToNewsViewHolder(view);
                    view.setTag(holder);
                    break;
            }
        } else {
            holder = view.getTag();
        }

        // lastMsg is null for the first row, and showTime always shows the label at position 0.
        ChatMsg msg = getItem(position);
        ChatMsg lastMsg;
        if (position == 0) {
            lastMsg = null;
        } else {
            lastMsg = getItem(position - 1);
        }
        if (position == getCount()) {
            mCurrentMsgTime = msg.date;
        }
        // Both dates become strings through CalendarUtil.getTime and are compared for equality in
        // showTime; lastDate stays empty for the first row.
        String curDate = CalendarUtil.getTime(msg.date);
        String lastDate = "";
        if (lastMsg != null) {
            lastDate = CalendarUtil.getTime(lastMsg.date);
        }
        ChatFromViewHolder fromHolder;
        ChatFromNewsViewHolder fromNewsHolder;
        ChatToViewHolder toHolder;
        ChatToNewsViewHolder toNewsHolder;

        switch (type) {
            case ChatMsg.TYPE_FROM_TEXT:
                fromHolder = (ChatFromViewHolder) holder;
                showTime(position, lastDate, curDate, fromHolder.sTime, msg, lastMsg, mNewMsg);
                fromHolder.sFromMsg.setText(msg.msg);
                setAvatar(AVATAR_OTHERS, msg, fromHolder.sAvatar);
                break;

            case ChatMsg.TYPE_FROM_IMG:
                fromHolder = (ChatFromViewHolder) holder;
                showTime(position, lastDate, curDate, fromHolder.sTime, msg, lastMsg, mNewMsg);
                // Image rows load msg.url as a bitmap with no placeholder or error image.
                Glide.with(mContext.getApplicationContext())
                        .load(msg.url)
                        .asBitmap()
                        .into(fromHolder.sFromImg);
                setAvatar(AVATAR_OTHERS, msg, fromHolder.sAvatar);
                break;

            case ChatMsg.TYPE_FROM_NEWS:
                fromNewsHolder = (ChatFromNewsViewHolder) holder;
                showTime(position, lastDate, curDate, fromNewsHolder.sTime, msg, lastMsg, mNewMsg);
                // The nested adapter is built on the first bind of this position and reused
                // afterwards, so a recycled row receives the adapter for the position it now
                // shows.
                if (mChatFromNewsAdapters.indexOfKey(position) < 0) {
                    ChatNewsAdapter adapter = new ChatNewsAdapter(mContext, msg);
                    mChatFromNewsAdapters.put(position, adapter);
                }
                ChatNewsAdapter adapter = mChatFromNewsAdapters.get(position);
                fromNewsHolder.sNewsList.setAdapter(adapter);
                setAvatar(AVATAR_OTHERS, msg, fromNewsHolder.sAvatar);
                break;

            case ChatMsg.TYPE_TO_TEXT:
                toHolder = (ChatToViewHolder) holder;
                showTime(position, lastDate, curDate, toHolder.sTime, msg, lastMsg, mNewMsg);
                toHolder.sToMsg.setText(msg.msg);
                setAvatar(AVATAR_MY, msg, toHolder.sAvatar);
                break;

            case ChatMsg.TYPE_TO_IMG:
                toHolder = (ChatToViewHolder) holder;
                showTime(position, lastDate, curDate, toHolder.sTime, msg, lastMsg, mNewMsg);
                Glide.with(mContext.getApplicationContext())
                        .load(msg.url)
                        .asBitmap()
                        .into(toHolder.sToImg);
                setAvatar(AVATAR_MY, msg, toHolder.sAvatar);
                break;

            case ChatMsg.TYPE_TO_NEWS:
                toNewsHolder = (ChatToNewsViewHolder) holder;
                showTime(position, lastDate, curDate, toNewsHolder.sTime, msg, lastMsg, mNewMsg);
                // This uses the same per-position cache as the incoming news case, kept in its own
                // SparseArray.
                if (mChatToNewsAdapters.indexOfKey(position) < 0) {
                    ChatNewsAdapter toAdapter = new ChatNewsAdapter(mContext, msg);
                    mChatToNewsAdapters.put(position, toAdapter);
                }

                setAvatar(AVATAR_MY, msg, toNewsHolder.sAvatar);

                ChatNewsAdapter toAdapter = mChatToNewsAdapters.get(position);
                toNewsHolder.sNewsList.setAdapter(toAdapter);
                ListViewUtil.setListViewHeightBasedOnChildren(toNewsHolder.sNewsList, false);
                break;
        }

        return view;
    }

    // Shows the time label when the day changes, more than two minutes passed, or it was shown here before
    private void showTime(int position, String lastDate, String curDate, TextView sTime,
                          ChatMsg curMsg, ChatMsg lastMsg, ChatMsg newMsg) {
        // Example: lastMsg.date 1,000 and curMsg.date 125,000 give a gap of 124,000 ms, which is
        // above 120,000, so the label shows even when both date strings are equal. The newMsg
        // clause measures the appended message against mCurrentMsgTime. That value still holds the
        // date the last item had when it was last bound, because it is updated only after this
        // check.
        if (position == 0 || !lastDate.equals(curDate) ||
                (lastMsg != null && curMsg.date - lastMsg.date > 120000L) ||
                (newMsg != null && curMsg.equals(newMsg) && curMsg.date - mCurrentMsgTime > 120000L)
                || mTimePositions.contains(position)) {
            sTime.setVisibility(View.VISIBLE);
            sTime.setText(CalendarUtil.getReadableDate(curMsg.date));
            // Recording the position keeps the label visible when this row is rebound later, even
            // if none of the other conditions still holds.
            mTimePositions.add(position);
        } else {
            sTime.setVisibility(View.GONE);
        }
        // Only the last position updates mCurrentMsgTime, and only after the check above has used
        // the old value.
        if (position == getCount() - 1) {
            mCurrentMsgTime = getItem(position).date;
        }
    }

    /**
     * Sets the label from the flag alone, without the rules above and without touching
     * mTimePositions.
     */
    public void showTime(TextView sTime, ChatMsg msg, boolean timeVisibility) {
        if (timeVisibility) {
            sTime.setVisibility(View.VISIBLE);
            sTime.setText(CalendarUtil.getReadableDate(msg.date));
        } else {
            sTime.setVisibility(View.GONE);
        }
    }

    /**
     * mNewMsg is set before notifyDataSetChanged so that showTime can recognise the appended row
     * on the rebind. The message is added to mMsgs, which may be the list a caller passed to the
     * constructor or to update.
     */
    public void addMsg(ChatMsg msg) {
        mNewMsg = msg;
        mMsgs.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Each holder binds its fields by xUtils injection, using the R.id values in the annotations,
     * looked up in the given row view.
     */
    public class ChatFromNewsViewHolder {
        /* 图文消息 */
        @ViewInject(R.id.news_list)
        public ListView sNewsList;
        @ViewInject(R.id.time_msg)
        public TextView sTime;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;

        public ChatFromNewsViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * This holder serves both the incoming text layout and the incoming image layout; getView
     * reads sFromMsg only for text rows and sFromImg only for image rows.
     */
    public class ChatFromViewHolder {
        @ViewInject(R.id.from_msg)
        public TextView sFromMsg;
        @ViewInject(R.id.from_img)
        public ImageView sFromImg;
        @ViewInject(R.id.from_content)
        public TextView sFromContent;

        @ViewInject(R.id.time_msg)
        public TextView sTime;

        @ViewInject(R.id.avatar)
        public ImageView sAvatar;

        public ChatFromViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * This holder serves both the outgoing text layout and the outgoing image layout; getView
     * reads sToMsg only for text rows and sToImg only for image rows.
     */
    public class ChatToViewHolder {
        @ViewInject(R.id.to_msg)
        public TextView sToMsg;
        @ViewInject(R.id.to_img)
        public ImageView sToImg;
        @ViewInject(R.id.to_content)
        public TextView sToContent;

        @ViewInject(R.id.time_msg)
        public TextView sTime;

        @ViewInject(R.id.avatar)
        public ImageView sAvatar;

        public ChatToViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public class ChatToNewsViewHolder {
        @ViewInject(R.id.news_list)
        public ListView sNewsList;
        @ViewInject(R.id.time_msg)
        public TextView sTime;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;

        public ChatToNewsViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

}
