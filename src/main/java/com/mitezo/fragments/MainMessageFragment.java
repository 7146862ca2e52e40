/*
 * Lists the latest message per type and loads it once, the first time the fragment is resumed
 * while visible or is made visible. A delete-all event from the message adapter carries a message
 * type. That type is sent to the server, and the list is reloaded when the delete succeeds.
 * Tapping a row opens the message detail screen with that row's type and title.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mitezo.adapter.MsgAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.MessageListResult;
import com.mitezo.network.MessageService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.MsgDetailActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.util.List;

import org.xutils.view.annotation.ContentView;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_main_message)
public class MainMessageFragment extends BaseFragment {

    private ListView listView;
    private MsgAdapter mMsgAdapter;
    private MessageService messageService;
    /**
     * One-shot load flag. getData clears it, so later resumes and visibility changes do not fetch
     * again.
     */
    public boolean init = true;

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        EventBus.getDefault().register(this);
        // The view is looked up here because mRootView exists by the time onOnlyOnceInit runs.
        listView = (ListView) mRootView.findViewById(R.id.listview);
        messageService = RetrofitUtil.getService(MessageService.class);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MessageListResult listResult = mMsgAdapter.getItem(i);
                Intent intent = new Intent(getActivity(),MsgDetailActivity.class);
                // Only the type and title are passed on, under the keys "type" and "title".
                intent.putExtra("type",listResult.msgType);
                intent.putExtra("title",listResult.title);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), MsgAdapter.DELETE_ALL_MESSAGE)) {
            // The event data must be a boxed int. The cast unboxes it, and any other type throws.
            int msgType = (int) event.data;
            Log.d("mc88","msgType:"+msgType);
            Call<CommonResult<String>> call = messageService.deleteAll(m.getAuthorization(),msgType);
            call.enqueue(new RetrofitCallback<CommonResult<String>>() {
                @Override
                public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                    // The loading indicator is hidden whatever the outcome.
                    m.showLoading(false);
                    CommonResult<String> result = response.body();
                    // errCode 0 means the delete succeeded. Reloading the list makes the removed
                    // messages disappear. A non-2xx reply has no body and counts as a failure.
                    if (response.isSuccessful() && result.errCode == 0) {
                        getservciesData();
                    } else {
                        Toast.makeText(m.mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<CommonResult<String>> call, Throwable t) {
                    super.onFailure(call, t);
                    m.showLoading(false);
                    Log.d("mc", "aa"+t.getMessage());
                    Toast.makeText(m.mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // In a pager, pages next to the visible one are resumed too. This check keeps those hidden
        // pages from loading.
        if(getUserVisibleHint()){
            getData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getData();
        }
    }

    private void getData() {
        // Whichever of onResume or setUserVisibleHint comes first triggers the fetch. The other
        // finds init false and does nothing.
        if(init){
            init = false;
            getservciesData();
        }
    }

    /**
     * Public fetch of the latest messages with the loading indicator shown. A delete-all success
     * also calls it to refresh the list.
     */
    public void getservciesData(){
        m.showLoading(true);
        Call<CommonResult<List<MessageListResult>>> call = messageService.getLatestMessage(m.getAuthorization());
        call.enqueue(new RetrofitCallback<CommonResult<List<MessageListResult>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<MessageListResult>>> call, Response<CommonResult<List<MessageListResult>>> response) {
                m.showLoading(false);
                CommonResult<List<MessageListResult>> result = response.body();
                // A non-2xx reply has no body and counts as a failure.
                if (response.isSuccessful() && result.errCode == 0) {

                    // Each success replaces the adapter with a new one built on the returned list.
                    mMsgAdapter = new MsgAdapter(getActivity(),result.data);
                    listView.setAdapter(mMsgAdapter);

                } else {
                    Toast.makeText(m.mContext, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<CommonResult<List<MessageListResult>>> call, Throwable t) {
                super.onFailure(call, t);
                m.showLoading(false);
                Log.d("mc", "aa"+t.getMessage());

                // Only I/O failures, such as no connection or a timeout, show a toast. Other
                // failures are only logged.
                if (t instanceof IOException) {
                    Toast.makeText(m.mContext, "无网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
