/*
 * onCreate registers on the EventBus, which delivers the pending sticky contact into mContact
 * before its name is shown. It then adds the group fragment. On save, the checked groups' ids and
 * the contact's id go to the server through m.mDataFetcher with the access token while a loading
 * indicator shows. Success tells ContactGroupFragment to reload and closes the screen. A server
 * error shows its message, and request errors go to m.mErrorListener.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.Group;
import com.mitezo.entity.GroupContact;
import com.mitezo.fragments.ContactGroupFragment;
import com.mitezo.fragments.ContentGroupFragment;
import com.mitezo.network.GsonConverter;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Puts a contact into groups. The contact arrives as a sticky event with code 0; the groups are
 * listed with check boxes by ContentGroupFragment, and the choice goes to the server as a Group
 * (the contact's id and the list of the chosen group ids).
 */
@ContentView(R.layout.activity_select_group)
public class SelectGroupActivity extends BaseActivity {

    /**
     * Code the sender must use for the sticky contact to be picked up here.
     */
    public static final int REQUEST_CONTACT = 0;

    @ViewInject(R.id.contact_name)
    private TextView mContactName;

    private Contact mContact;
    private ContentGroupFragment mGroupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticky contact is delivered during register.
        EventBus.getDefault().register(this);
        // Stays null when no matching sticky event was waiting.
        if (mContact != null) {
            mContactName.setText("联系人：" + mContact.name);
        }
        mGroupFragment = new ContentGroupFragment();
        // The fragment is added asynchronously; it is only read on the save tap, long after this.
        getSupportFragmentManager().beginTransaction().add(R.id.select_group_container, mGroupFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering to, and holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onContactEvent(EventWrapper event) {
        // The EventWrapper type is shared by many screens; only this class with code 0 is taken.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_CONTACT)) {
            mContact = (Contact) event.data;
        }
    }

    @Event(R.id.save)
    private void saveClick(View v) {
        List<GroupContact> groups = mGroupFragment.getSelectGroups();
        // With no group checked, the user is asked to pick one and no request is made.
        if (groups.size() == 0) {
            Toast.makeText(m.mContext, "请选择分组", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> ids = new ArrayList<>();
        for (GroupContact group : groups) {
            ids.add(group.id);
        }
        Group group = new Group();
        // Needs mContact, so the sticky contact must have arrived in onCreate.
        group.addressBookId = mContact.id;
        group.groupIds = ids;
        // Hidden again in onResponse before the result is examined.
        m.showLoading(true);
        m.mDataFetcher.fetchGroup(m.mLoginResult.accessToken, group, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.showLoading(false);
                CommonResult<String> result = GsonConverter.toCommonResultString(response);
                // errCode 0 means the server accepted the grouping; any other code carries errMsg.
                if (result.errCode == 0) {
                    Toast.makeText(m.mContext, "分组成功", Toast.LENGTH_SHORT).show();
                    // The group list shows member counts, so it reloads.
                    EventBus.getDefault().post(new EventWrapper(null, ContactGroupFragment.class,
                            ContactGroupFragment.REQUEST_REFRESH_LIST));
                    // The refresh is posted before finishing.
                    finish();
                } else {
                    Toast.makeText(m.mContext, result.errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }, m.mErrorListener);
    }
}
