/*
 * Lists the phone's contacts, sorted by SortHelper, so the user can pick some and upload them to
 * the server. The import click sends the selected contacts with the access token through the data
 * fetcher and shows a completion dialog with the result. When a REQUEST_OK event for this class
 * arrives, the screen closes, first opening SendInviteActivity with the imported count if the
 * upload succeeded. On destroy it asks ContactListFragment to refresh its list.
 */
package com.mitezo.serviceprovider;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.adapter.ImportContactAdapter;
import com.mitezo.dialog.DialogImportCompleteFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.PhoneContact;
import com.mitezo.fragments.ContactListFragment;
import com.mitezo.network.GsonConverter;
import com.like.entity.EventWrapper;
import com.like.sortlist.BaseSort;
import com.like.sortlist.SortHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_import_contact)
public class ImportContactActivity extends BaseActivity {
    public static final int REQUEST_OK = 0;
    @ViewInject(R.id.contact_list)
    ListView mContactList;
    private ImportContactAdapter mAdapter;
    private DialogImportCompleteFragment mDialogImport;
    /**
     * The upload reply sets this flag and the completion event reads it. It stays false until an
     * upload succeeds, and a later failed upload sets it back to false.
     */
    private boolean mImportSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Contacts are read once at startup on the main thread, then converted to sortable entries
        // and ordered before the adapter receives them.
        List<PhoneContact> contacts = getLocalContactsInfos();
        List<BaseSort> sorts = SortHelper.toBaseSortList(contacts);
        SortHelper.sortData(sorts);
        mAdapter = new ImportContactAdapter(sorts);
        mContactList.setAdapter(mAdapter);
        mDialogImport = new DialogImportCompleteFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new EventWrapper(null, ContactListFragment.class, ContactListFragment.REQUEST_REFRESH_LIST));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_OK)) {
            List<PhoneContact> contacts = mAdapter.getSelectedContact();
            if (mImportSuccess) {
                // The count is posted sticky so that SendInviteActivity still receives it if it
                // subscribes only after it starts.
                EventBus.getDefault().postSticky(new EventWrapper(contacts.size(), SendInviteActivity.class, SendInviteActivity.REQUEST_COUNT));
                Intent intent = new Intent(m.mContext, SendInviteActivity.class);
                startActivity(intent);
            }
            // The screen finishes whether or not the upload succeeded, so a failed import also
            // closes it once the event arrives.
            finish();
        }
    }

    @Event(R.id.import_contact)
    private void importContactClick(View v) {
        final List<PhoneContact> contacts = mAdapter.getSelectedContact();
        // An empty selection only shows a hint, and no request is sent.
        if (contacts.size() == 0) {
            Toast.makeText(m.mContext, "请选择要导入的联系人", Toast.LENGTH_SHORT).show();
        } else {
            m.showLoading(true, 1000);
            // The reply callback reads the size of contacts for the dialog text; for example, 3
            // selected contacts give 有 3 个用户成功导入到通讯录. Network errors go to the shared error
            // listener instead of this callback.
            m.mDataFetcher.fetchImportContacts(m.mLoginResult.accessToken, contacts, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    m.showLoading(false);
                    CommonResult<String> result = GsonConverter.toCommonResultString(response);
                    // Both outcomes show the same dialog, holding either the count or the server's
                    // error message. mImportSuccess records which outcome it was.
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "导入成功", Toast.LENGTH_SHORT).show();
                        mDialogImport.setComfirmText("有 " + contacts.size() + " 个用户成功导入到通讯录");
                        mDialogImport.show(getSupportFragmentManager(), "import_contact");
                        mImportSuccess = true;
                    } else {
                        mDialogImport.setComfirmText(result.errMsg);
                        mDialogImport.show(getSupportFragmentManager(), "import_contact");
                        mImportSuccess = false;
                    }
                }
            }, m.mErrorListener);

        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    public List<PhoneContact> getLocalContactsInfos() {
        List<PhoneContact> contacts = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
        // The phone-number table returns one row per number, so a contact with two numbers yields
        // two entries.
        Cursor cur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                PhoneContact contact = new PhoneContact();
                contact.mobile = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contacts.add(contact);
                contact.setSortLetters();
            }
        }
        // query may return null, and in that case the method returns an empty list.
        if (cur != null) {
            cur.close();
        }

        return contacts;
    }
}
