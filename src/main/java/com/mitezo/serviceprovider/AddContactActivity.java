/*
 * Screen for adding a contact. The embedded editable fragment validates the form and supplies the
 * contact. If the contact has an avatar file, that file is uploaded first and the returned value
 * is stored as its headImage; then the contact is sent to the server. An add_edit_contact event
 * carrying a contact starts the same sequence. Once the server returns an id, the contact can be
 * handed to the group selection screen as a sticky event, and on destroy the contact list is asked
 * to refresh.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.fragments.ContactListFragment;
import com.mitezo.fragments.EditableContactFragment;
import com.mitezo.network.GsonConverter;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_add_contact)
public class AddContactActivity extends BaseActivity {

    /**
     * Becomes true only after the server accepts the contact; grouping is refused until then,
     * since before that the contact has no server id.
     */
    private boolean mSaveSuccess = false;
    /**
     * The contact being saved: the avatar upload writes headImage, addContact writes id, and
     * groupClick hands it on.
     */
    private Contact mContact;
    private EditableContactFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so add_edit_contact events reach only a
        // live screen.
        EventBus.getDefault().register(this);
        mFragment = (EditableContactFragment) getSupportFragmentManager().findFragmentById(R.id.editable_fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted before unregistering, to ContactListFragment with its refresh request code, so
        // the list reloads whether or not a contact was saved.
        EventBus.getDefault().post(
                new EventWrapper<String>(null,ContactListFragment.class,ContactListFragment.REQUEST_REFRESH_LIST));
        EventBus.getDefault().unregister(this);
    }

    @Event(R.id.save)
    private void saveClick(View view) {
        // Nothing is sent while the fragment reports the form as invalid.
        if (!mFragment.validate())
            return;

        mContact = mFragment.getContact();
        m.showLoading(true, 1000);
        // Without an avatar file the contact goes straight to the server; otherwise the upload
        // must succeed first so headImage holds the value the server returned.
        if (mContact.avatarFile == null) {
            addContact();
        } else {
            m.mDataFetcher.uploadHeadImg(m.mLoginResult.accessToken, mContact.avatarFile, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    m.showLoading(false);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    m.showLoading(false);
                    Toast.makeText(m.mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    CommonResult<String> commonResult = GsonConverter.toCommonResultString(result);
                    // On errCode 0 the returned data becomes headImage before the contact is sent;
                    // any other code stops the save here.
                    if (commonResult.errCode == 0) {
                        // 上传成功
                        mContact.headImage = commonResult.data;
                        addContact();
                    } else {
                        // 上传失败
                        m.showLoading(false);
                        Toast.makeText(m.mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Event(R.id.save_group)
    private void groupClick(View view) {
        if (!mSaveSuccess) {
            Toast.makeText(m.mContext, "分组前请先保存联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sticky, so SelectGroupActivity still receives the contact, matched by its
        // REQUEST_CONTACT code, although it subscribes after this post.
        EventBus.getDefault().postSticky(
                new EventWrapper<Contact>(mContact, SelectGroupActivity.class, SelectGroupActivity.REQUEST_CONTACT));
        Intent intent = new Intent(m.mContext, SelectGroupActivity.class);
        startActivity(intent);
        // Closing here runs onDestroy, which asks the contact list to refresh.
        finish();
    }

    @Subscribe
    public void onContactEvent(EventWrapper<Contact> eventWrapper) {
        if (EventWrapper.isMatch(eventWrapper, "add_edit_contact")) {
            mContact = eventWrapper.data;
            m.showLoading(true, 1000);
            if (mContact.avatarFile == null) {
                addContact();
            } else {
                m.mDataFetcher.uploadHeadImg(m.mLoginResult.accessToken, mContact.avatarFile, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        m.showLoading(false);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        m.showLoading(false);
                        Toast.makeText(m.mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResult<String> commonResult = GsonConverter.toCommonResultString(result);
                        if (commonResult.errCode == 0) {
                            // 上传成功
                            mContact.headImage = commonResult.data;
                            addContact();
                        } else {
                            // 上传失败
                            m.showLoading(false);
                            Toast.makeText(m.mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends mContact with the access token. The response hides the loading view, and on errCode 0
     * the returned id is stored and grouping is unlocked. Request errors go to m.mErrorListener.
     */
    private void addContact() {
        m.mDataFetcher.addContact(m.mLoginResult.accessToken,mContact,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        m.showLoading(false);
                        Log.d("mc88", json);
                        CommonResult<String> result = GsonConverter.toCommonResultString(json);
                        if (result.errCode == 0) {
                            Toast.makeText(m.mContext, "添加联系人成功", Toast.LENGTH_SHORT).show();
                            // 将服务器返回的id赋值给本地
                            mContact.id = result.data;
                            mSaveSuccess = true;
                        } else if (result.errCode == -1 && result.errMsg.isEmpty()) {
                            Toast.makeText(m.mContext, "手机号码已存在", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(m.mContext, result.errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                m.mErrorListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment receives the results of activities it started.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

}
