/*
 * Searches as the user types and opens a chat from a result. Every edit that leaves text sends one
 * search request; cleared text hides the list and shows the default view without sending a
 * request. Replies fill a SearchAdapter that is created on the first result and updated
 * afterwards. Clicking a result posts a sticky EventWrapper carrying the chat target for
 * ChatActivity and then starts that activity.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mitezo.adapter.SearchAdapter;
import com.mitezo.entity.AddressBookMessage;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.SearchResult;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.SystemService;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {


    @ViewInject(R.id.search_text)
    private EditText mSearchText;

    @ViewInject(R.id.result_list)
    private ListView mResultList;

    @ViewInject(R.id.default_view)
    private ViewGroup mDefaultView;

    private SystemService mSysService;

    private SearchAdapter mSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSysService = RetrofitUtil.getService(SystemService.class);

        // Only afterTextChanged does work; the other two callbacks are empty.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Clearing the text only hides the list, so the adapter keeps the last results
                // until a new search returns.
                if (TextUtils.isEmpty(keyword)) {
                    mDefaultView.setVisibility(View.VISIBLE);
                    mResultList.setVisibility(View.GONE);
                } else {
                    mDefaultView.setVisibility(View.GONE);
                    mResultList.setVisibility(View.VISIBLE);
                    // A request goes out for each change to the text, one character at a time.
                    search(keyword);
                }
            }
        });
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.result_list)
    private void resultListClick(AdapterView<?> parent, View view, int position, long id) {
        // The view type tells which class the item is: 0 is Contact, 1 is AddressBookMessage, and
        // 2 is GroupContact.
        int type = mSearchAdapter.getItemViewType(position);
        Object obj = mSearchAdapter.getItem(position);
        Intent intent = new Intent(m.mContext, ChatActivity.class);
        switch (type) {
            case 0: {
                Contact contact = (Contact) obj;
                // The event is posted sticky so ChatActivity still gets it when it registers after
                // starting.
                EventBus.getDefault().postSticky(new EventWrapper(contact.id, ChatActivity.class, ChatActivity.REQUEST_SINGLE_CHAT));
                break;
            }
            case 1: {
                AddressBookMessage adm = (AddressBookMessage) obj;
                // A message with a groupID opens that group's chat; the message body goes with the
                // event in both branches.
                if (!TextUtils.isEmpty(adm.groupID)) {
                    EventBus.getDefault().postSticky(new EventWrapper(adm.groupID, ChatActivity.class, ChatActivity.REQUEST_GROUP_CHAT, adm.msgBody.msg));
                    // The isGroup extra is set only for group chats.
                    intent.putExtra("isGroup", true);
                } else {
                    // The chat partner is whichever side is not the current user; if the current
                    // user sent the message, the receiver is chosen.
                    String userId = adm.sendUserID.equals(m.getCurrentUser().userID) ? adm.receiverUserID : adm.sendUserID;
                    EventBus.getDefault().postSticky(new EventWrapper(userId, ChatActivity.class, ChatActivity.REQUEST_SINGLE_CHAT, adm.msgBody.msg));
                }
                break;
            }
            case 2: {
                GroupContact group = (GroupContact) obj;
                EventBus.getDefault().postSticky(new EventWrapper(group.id, ChatActivity.class, ChatActivity.REQUEST_GROUP_CHAT));
                intent.putExtra("isGroup", true);
                break;
            }
        }
        // The intent is always created above, so ChatActivity starts for every click, even for a
        // view type with no case, where no event is posted.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void search(String keyword) {
        // Sends the keyword as typed with the authorization header; the reply only fills or
        // updates the adapter.
        Call<CommonResult<SearchResult>> call = mSysService.search(m.getAuthorization(), keyword);
        call.enqueue(new RetrofitCallback<CommonResult<SearchResult>>() {
            @Override
            public void onResponse(Call<CommonResult<SearchResult>> call, Response<CommonResult<SearchResult>> response) {
                CommonResult<SearchResult> result = response.body();
                SearchResult searchResult = result == null ? null : result.data;
                // Null data, or an error status with no body, keeps the previous results on screen.
                // The adapter is created once and then updated.
                if (searchResult != null) {
                    if (mSearchAdapter == null) {
                        mSearchAdapter = new SearchAdapter(m.mContext, searchResult, m);
                        mResultList.setAdapter(mSearchAdapter);
                    } else {
                        mSearchAdapter.update(searchResult);
                    }
                }
            }
        });
    }

    @Event(R.id.cancel)
    private void cancelClick(View v) {
        finish();
    }
}
