/*
 * Saves a contact edited in an embedded EditableContactFragment. On save, the fragment's data is
 * validated and taken. If a new avatar file was picked, it is uploaded first and the returned name
 * is stored on the contact; then the update request runs. A successful update closes the screen,
 * and onDestroy then asks ContactListFragment to refresh.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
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

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_edit_contact)
public class EditContactActivity extends BaseActivity {

    /**
     * Contact being saved; it is taken from the fragment on each save and changed by the upload
     * callback before updateContact sends it.
     */
    private Contact mContact;
    private EditableContactFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editing fragment is found by id; saveClick and onActivityResult both depend on it
        // being present.
        mFragment = (EditableContactFragment) getSupportFragmentManager().findFragmentById(R.id.editable_fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A plain post on destroy asking ContactListFragment to refresh; only an instance
        // registered at that moment receives it.
        EventBus.getDefault().post(new EventWrapper(null, ContactListFragment.class, ContactListFragment.REQUEST_REFRESH_LIST));
    }

    @Event(R.id.save)
    private void saveClick(View view) {
        // When validation fails, nothing is sent.
        if (mFragment.validate()){
            mContact = mFragment.getContact();
            if (mContact.avatarFile == null){// 直接保存
                // With no new avatar file, the existing image name is sent as headImage.
                mContact.headImage = mContact.headImageName;
                updateContact();
            }else{// 上传图像，返回文件id后，再保存
                // The loading indicator is hidden in onFinished, which runs after success or
                // error.
                m.showLoading(true, 1000);
                m.mDataFetcher.uploadHeadImg(m.mLoginResult.accessToken, mContact.avatarFile, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        CommonResult<String> result = GsonConverter.toCommonResultString(response);
                        if (result.errCode == 0){
                            // 把得到的文件名赋值给联系人
                            mContact.headImageName = result.data;
                            // updateContact only runs after a successful upload; a failed upload
                            // shows a toast and leaves the contact unsaved.
                            mContact.headImage = result.data;
                            updateContact();
                        }else{
                            Toast.makeText(m.mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(m.mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {}

                    @Override
                    public void onFinished() {
                        m.showLoading(false);
                    }
                });
            }
        }
    }

    /**
     * 保存联系人
     */
    private void updateContact(){
        // Sends the contact. errCode 0 shows success and finishes the activity, which leads to the
        // refresh post in onDestroy; any other code shows errMsg and keeps the form open.
        m.mDataFetcher.fetchUpdateContact(m.mLoginResult.accessToken, mContact, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<String> result = GsonConverter.toCommonResultString(response);
                if (result.errCode == 0){
                    Toast.makeText(m.mContext, "更新联系人成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(m.mContext, result.errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }, m.mErrorListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed unchanged to the editing fragment.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
