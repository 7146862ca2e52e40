/*
 * Delete prompt for either a contact or a group, chosen by which name the caller set before the
 * view is created. On delete it posts TAG_CONTACT_DELETE with a null payload, so the subscriber
 * must already know what to delete.
 */
package com.mitezo.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_delete_contact)
public class DialogDeleteContactFragment extends BaseDialogFragment {
    @ViewInject(R.id.content)
    private TextView mContent;

    private String mUserName;
    private String mGroupName;

    public static final String TAG_CONTACT_DELETE = "contact_delete";

    @Override
    protected void onSetPosition() {
        setPosition(0.7f, WRAP_CONTENT, DEFAULT_GRAVITY);
    }

    public void setUserName(String username) {
        this.mUserName = username;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // If both names are set, the group text replaces the contact text, because it is written
        // second; for example, mUserName "Li" with mGroupName "Work" shows the group message. If
        // neither is set, the layout's own text stays.
        if (!TextUtils.isEmpty(mUserName)) {
            mContent.setText("将联系人 " + mUserName + " 删除，将同时删除与该联系人的聊天记录");
        }
        if (!TextUtils.isEmpty(mGroupName)) {
            mContent.setText("组中的联系人不会被删除，是否删除 " + mGroupName + " 组");
        }
    }

    @Event(R.id.cancel)
    private void cancelClick(View v) {
        dismiss();
    }

    @Event(R.id.delete)
    private void deleteClick(View v) {
        EventBus.getDefault().post(new EventWrapper(null, TAG_CONTACT_DELETE));
        dismiss();
    }
}
