/*
 * Takes the chosen contents from a sticky event during onCreate, builds the message service and
 * adds the contact and group pickers in one transaction. sendClick makes one request per checked
 * contact and per checked group, with mPending set to their total and mFailed to zero. Every
 * answer, success or failure, calls onSent once. The last one hides the loading indicator and
 * either closes the screen or reports how many failed. Each accepted message is also saved to the
 * local database by store. The counters change only in callbacks that RetrofitUtil's executor
 * posts to the main thread.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.entity.ChatMsg;
import com.mitezo.entity.CommonChat;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.IContent;
import com.mitezo.entity.MessageWrapper;
import com.mitezo.fragments.ContentContactFragment;
import com.mitezo.fragments.ContentGroupFragment;
import com.mitezo.network.MessageService;
import com.mitezo.network.RetrofitUtil;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Date;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends the contents chosen in ContentListActivity (sticky event, code 100) as one news message to
 * each contact and each group the user checks in ContentContactFragment and ContentGroupFragment
 * (one tab each).
 */
@ContentView(R.layout.activity_send_content)
public class SendContentActivity extends BaseActivity {

    /**
     * Code ContentListActivity's sticky event must carry to be picked up here.
     */
    public static final int REQUEST_CONTENTS = 100;

    @ViewInject(R.id.send_count)
    private TextView mSendCount;
    @ViewInject(R.id.tab_contacts)
    private View mTabContacts;
    @ViewInject(R.id.tab_groups)
    private View mTabGroups;
    @ViewInject(R.id.send_contact_container)
    private View mContactContainer;
    @ViewInject(R.id.send_group_container)
    private View mGroupContainer;

    private List<IContent> mContents;
    private ContentContactFragment mContactFragment;
    private ContentGroupFragment mGroupFragment;
    private MessageService mMsgService;

    /** Messages still waiting for the server's answer, and those that failed. */
    private int mPending;
    private int mFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticky contents are delivered during register.
        EventBus.getDefault().register(this);
        mMsgService = RetrofitUtil.getService(MessageService.class);
        // Stays null when no matching sticky event was waiting.
        if (mContents != null) {
            mSendCount.setText("选中" + mContents.size() + "条发送内容");
        }
        mContactFragment = new ContentContactFragment();
        mGroupFragment = new ContentGroupFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.send_contact_container, mContactFragment)
                .add(R.id.send_group_container, mGroupFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_CONTENTS)) {
            mContents = (List<IContent>) event.data;
        }
    }

    /**
     * Both lists load at once; the tabs show one of them. The shown tab's button is disabled.
     */
    @Event({R.id.tab_contacts, R.id.tab_groups})
    private void tabClick(View v) {
        // A click on tab_contacts shows contacts; any other click bound here shows groups.
        boolean contacts = v.getId() == R.id.tab_contacts;
        mContactContainer.setVisibility(contacts ? View.VISIBLE : View.GONE);
        mGroupContainer.setVisibility(contacts ? View.GONE : View.VISIBLE);
        // The shown tab's button is disabled so it can't be tapped again; the other stays enabled.
        mTabContacts.setEnabled(!contacts);
        mTabGroups.setEnabled(contacts);
    }

    @Event(R.id.send)
    private void sendClick(View v) {
        List<Contact> contacts = mContactFragment.getSelectedContacts();
        List<GroupContact> groups = mGroupFragment.getSelectGroups();
        // With no recipient checked, the user is asked to choose one and nothing is sent.
        if (contacts.size() + groups.size() == 0) {
            Toast.makeText(m.mContext, "请选择联系人或联系组", Toast.LENGTH_SHORT).show();
            return;
        }
        CurrentUser user = m.getCurrentUser();
        // As in ChatActivity, the first item's type is the news type of the message.
        String newsType = mContents.get(0).getContentType() + "";
        // Set to the full total before the first request, so onSent reaches zero only after the
        // last answer, e.g. 2 contacts + 1 group = 3.
        mPending = contacts.size() + groups.size();
        // Cleared so a second attempt doesn't count the first one's failures.
        mFailed = 0;
        m.showLoading(true);
        for (Contact contact : contacts) {
            // A contact message carries no group; the group loop below does the reverse.
            send(new MessageWrapper(MessageWrapper.MSG_FROM_WX, user, contact, null, newsType, mContents), user, contact, null);
        }
        for (GroupContact group : groups) {
            send(new MessageWrapper(MessageWrapper.MSG_FROM_WX, user, null, group, newsType, mContents), user, null, group);
        }
    }

    private void send(MessageWrapper msgWrapper, final CurrentUser user, final Contact contact, final GroupContact group) {
        mMsgService.sendMessage(m.getAuthorization(), msgWrapper).enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                // A non-2xx reply or a non-zero errCode counts as a failure and is not stored.
                if (!response.isSuccessful() || response.body().errCode != 0) {
                    mFailed++;
                } else {
                    store(user, contact, group);
                }
                // Called on both paths so each request lowers mPending exactly once.
                onSent();
            }

            @Override
            public void onFailure(Call<CommonResult<String>> call, Throwable t) {
                // A failed call counts like a refused one.
                mFailed++;
                onSent();
            }
        });
    }

    /**
     * As ChatActivity does for a sent news item: the message is stored for the contact's or the
     * group's chat, and that conversation, created when there is none, is stamped with the time.
     */
    private void store(CurrentUser user, Contact contact, GroupContact group) {
        try {
            // A contact gets a single-chat message keyed by its id, a group a group-chat message
            // keyed by the group id.
            ChatMsg chatMsg = contact != null ? ChatMsg.getNewsMsg(user.userID, contact.id, ChatMsg.TYPE_TO_NEWS, mContents, ChatMsg.SINGLE_CHAT)
                    : ChatMsg.getNewsMsg(user.userID, group.id, ChatMsg.TYPE_TO_NEWS, mContents, ChatMsg.GROUP_CHAT);
            chatMsg.msg = "[NEWS]";
            m.mDb.save(chatMsg);
            // The existing conversation is found by both user ids for a contact, or by the group
            // id for a group.
            CommonChat chat = contact != null
                    ? m.mDb.selector(CommonChat.class).where("contact_me_id", "=", user.userID).and("contact_other_id", "=", contact.id).findFirst()
                    : m.mDb.selector(CommonChat.class).where("group_id", "=", group.id).findFirst();
            if (chat == null) {
                chat = contact != null ? new CommonChat(contact, user) : new CommonChat(group, user);
            }
            // Stamped in milliseconds so the conversation carries the time of this send.
            chat.date = new Date().getTime();
            // Inserts the new conversation or updates the found one.
            m.mDb.saveOrUpdate(chat);
        } catch (DbException e) {
            // A database error is only printed; the send already succeeded and is not counted as
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * After the last answer: all sent closes the screen, otherwise the failures are counted and the
     * user can send again.
     */
    private void onSent() {
        // One decrement per answer; anything above zero means replies are still pending.
        mPending--;
        if (mPending > 0) {
            return;
        }
        m.showLoading(false);
        // E.g. 3 sends with 1 failure toasts the count and leaves the screen open with its
        // selections.
        if (mFailed == 0) {
            Toast.makeText(m.mContext, "发送成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(m.mContext, mFailed + "条发送失败", Toast.LENGTH_SHORT).show();
        }
    }
}
