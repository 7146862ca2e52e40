/*
 * Lists the current user's stored conversations (CommonChat rows in m.mDb) with their messages,
 * and opens ChatActivity for a tapped one. The user comes from m.getCurrentUser or, if absent,
 * from a Retrofit call; until it is known, push events are buffered and replayed afterwards.
 * EventBus events delete a conversation, refresh the list, or deliver a push, which is stored as a
 * ChatMsg and either creates a conversation or raises its unread count; each reloads the list
 * through getAllMsg.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitezo.adapter.CommonContactListAdapter;
import com.mitezo.entity.ChatMsg;
import com.mitezo.entity.CommonChat;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.PushMessage;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.mitezo.serviceprovider.ChatActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;
import com.like.sortlist.SideBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_contact_list)
public class CommonContactListFragment extends BaseFragment {
    @ViewInject(R.id.contact_list)
    ListView mContactList;
    @ViewInject(R.id.sidebar)
    SideBar mSideBar;
    private CommonContactListAdapter mContactAdapter;
    private EmptyViewFragment mEmptyFragment;
    private CurrentUser mMeContact;
    /**
     * Pushes that arrive before getCurrentUser's reply; they are stored once the user is known.
     */
    private final List<EventWrapper> mPushesBeforeUser = new ArrayList<>();

    @Override
    protected void onOnlyOnceInit() {
        EventBus.getDefault().register(this);

        mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(R.id.empty_fragment);


        mSideBar.setVisibility(View.GONE);

        // The service must exist before getCurrentUser, which calls it.
        mUserService = RetrofitUtil.getService(UserService.class);

        // getAllMsg reads mMeContact.userID, so it runs here only when the user is already known.
        mMeContact = m.getCurrentUser();
        if (mMeContact == null)
            getCurrentUser();
        else
            getAllMsg();
    }

    /**
     * Closes the row's swipe menu, zeroes its unread count and saves it, then opens ChatActivity.
     * The target goes out as sticky events so ChatActivity finds them on registering: a single
     * chat by the other user's id, a group chat by group id, both if both are set. A failed save
     * is only printed; the chat still opens.
     */
    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.contact_list)
    private void contactListClick(AdapterView<?> parent, View view, int position, long id) {
        CommonChat data = mContactAdapter.getItem(position);
        CommonContactListAdapter.ViewHolder vh = (CommonContactListAdapter.ViewHolder) view.getTag();
        vh.sSwipeLayout.close(true);
        data.unread = 0;
        try {
            m.mDb.saveOrUpdate(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(data.contactOtherId))
            EventBus.getDefault().postSticky(new EventWrapper(data.contactOtherId, ChatActivity.class, ChatActivity.REQUEST_SINGLE_CHAT));
        if(!TextUtils.isEmpty(data.groupId))
            EventBus.getDefault().postSticky(new EventWrapper(data.groupId, ChatActivity.class, ChatActivity.REQUEST_GROUP_CHAT));
        Intent intent = new Intent(m.mContext, ChatActivity.class);
        intent.putExtra("isGroup", !TextUtils.isEmpty(data.groupId));
        startActivity(intent);
    }

    private UserService mUserService;

    /**
     * Only a successful reply sets the user, loads the list and replays buffered pushes in arrival
     * order through the event handler; otherwise nothing changes and the pushes stay buffered.
     */
    private void getCurrentUser() {
        Call<CommonResult<CurrentUser>> call = mUserService.getCurrentUser(m.getAuthorization());
        call.enqueue(new RetrofitCallback<CommonResult<CurrentUser>>() {
            @Override
            public void onResponse(Call<CommonResult<CurrentUser>> call, Response<CommonResult<CurrentUser>> response) {
                if (response.isSuccessful()) {//success
                    mMeContact = response.body().data;
                    getAllMsg();
                    for (EventWrapper push : mPushesBeforeUser) {
                        onDeleteContactClickEvent(push);
                    }
                    // Cleared after the replay so each buffered push is handled once.
                    mPushesBeforeUser.clear();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onOnlyOnceInit.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Request codes matched with this class as the event target.
     */
    public static final int REQUEST_DELETE_MESSAGE = 0, REQUEST_REFRESH_LIST = 101;

    /**
     * Three independent checks with no else, so an event runs every branch it matches.
     */
    @Subscribe
    public void onDeleteContactClickEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_DELETE_MESSAGE)) {
            CommonChat data = (CommonChat) event.data;
            try {
                //删除会话
                m.mDb.delete(data);
                getAllMsg();
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        if (EventWrapper.isMatch(event, "push_message", false)) {
            // Removes every sticky event on the default bus, not only this push.
            EventBus.getDefault().removeAllStickyEvents();
            // Without the user the push cannot be stored, so it waits for getCurrentUser to replay
            // it.
            if (mMeContact == null) {
                mPushesBeforeUser.add(event);
                return;
            }
            PushMessage data = (PushMessage) event.data;
            data.bodies.initDate();
            try {
                // Stores the push text as a received single-chat message from the sender to the
                // current user.
                m.mDb.save(ChatMsg.getTextMsg(data.from, mMeContact.userID, ChatMsg.TYPE_FROM_TEXT, data.bodies.msg, ChatMsg.SINGLE_CHAT));

                // Looks up a conversation between the user and the sender; none creates one from
                // the push, otherwise its unread count goes up by one, as 2 to 3.
                CommonChat first = m.mDb.selector(CommonChat.class)
                        .where("contact_me_id", "=", mMeContact.userID)
                        .and("contact_other_id", "=", data.from)
                        .orderBy("date", false).findFirst();
                if (first == null) {
                    CommonChat contact = new CommonChat(data, mMeContact);
                    m.mDb.save(contact);
                } else {
                    ++first.unread;
                    m.mDb.update(first);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            getAllMsg();
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_REFRESH_LIST)) {//更新列表
            getAllMsg();
        }
    }

    /**
     * Rebuilds the list from the database: the current user's conversations, each filled with its
     * messages ordered by date. An empty result shows the empty view and clears the adapter; the
     * adapter is made once and updated after. A database error is printed and the shown list stays
     * as it was.
     */
    private void getAllMsg() {
        Log.d("mc88","getAllMsg");
        List<CommonChat> allContact = new ArrayList<>();
        try {
            allContact = m.mDb.selector(CommonChat.class)
                    .where("contact_me_id", "=", mMeContact.userID)
                    .orderBy("date", true)
                    .findAll();
            if (allContact == null || allContact.size() == 0) {
                mEmptyFragment.showType(EmptyViewFragment.EMPTY_CONTACT_CONTENT);
                if (mContactAdapter != null) {
                    mContactAdapter.clear();
                }
                return;
            }

            mEmptyFragment.hide();

            // The single-chat query's where/and/or/and chain reads as two AND pairs joined by OR,
            // since SQL binds AND before OR, so messages in both directions between the two users
            // match.
            for (CommonChat chat : allContact) {
                // A group chat's messages carry its group id, a single chat's the other person's id.
                List<ChatMsg> msgs = chat.groupId != null
                        ? m.mDb.selector(ChatMsg.class).where("group_id", "=", chat.groupId).orderBy("date").findAll()
                        : m.mDb.selector(ChatMsg.class).
                        where("send_user_id", "=", mMeContact.userID).and("receiver_user_id", "=", chat.contactOtherId)
                        .or("receiver_user_id", "=", mMeContact.userID).and("send_user_id", "=", chat.contactOtherId)
                        .orderBy("date").findAll();
                if (msgs == null) {
                    chat.msgs = new ArrayList<>();
                } else {
                    chat.msgs.addAll(msgs);
                }
            }
            Log.d("mc88","size:"+allContact.size());
            if (mContactAdapter == null) {
                mContactAdapter = new CommonContactListAdapter(m.mContext, allContact, m);
                mContactList.setAdapter(mContactAdapter);
            } else {
                mContactAdapter.update(allContact);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
