/*
 * Shows a paged list of messages fetched through MessageService and lets each one be deleted.
 * Pull-down reloads page 1 and replaces the list, while pull-up asks for the next page and appends
 * it. The pull listeners and the network callbacks share page, isRefresh and messageDetails: a
 * listener sets page and isRefresh, getservciesData sends the request, and its callback reads
 * isRefresh to choose between clear-then-add and plain add. The adapter holds messageDetails
 * itself, so each change to that list is followed by notifyDataSetChanged.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.SysMsgAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.MessageDelete;
import com.mitezo.entity.MessageDetail;
import com.mitezo.network.MessageService;
import com.mitezo.network.RetrofitUtil;
import com.like.likeutils.network.RetrofitCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 系统消息详情
 */
@ContentView(R.layout.activity_msg_detail)
public class MsgDetailActivity extends BaseActivity {
    @ViewInject(R.id.msg_list)
    private PullToRefreshListView mMsgList;
    private SysMsgAdapter mMsgAdapter;
    /**
     * Message type sent with every list request. It is read from the "type" extra and is 0 when
     * the extra is absent.
     */
    private int type = 0;
    private MessageService messageService;
    /**
     * One-based page number. Each request asks for 10 items per page.
     */
    private int page  = 1;
    /**
     * Set by a pull listener before each request. When true the reply replaces the list; when
     * false it is appended.
     */
    private boolean isRefresh = true;
    /**
     * Only the first load shows the blocking loading dialog; later loads rely on the pull header
     * instead.
     */
    private boolean isFirst = true;
    private String title;
    /**
     * List that backs the adapter; it is filled by list replies and shrunk by deletes.
     */
    private List<MessageDetail> messageDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageService = RetrofitUtil.getService(MessageService.class);
        type = getIntent().getIntExtra("type",0);
        // The adapter is given this same list, so later clear, addAll or remove calls on
        // messageDetails show up once notifyDataSetChanged runs.
        mMsgAdapter = new SysMsgAdapter(this, messageDetails);
        mMsgList.setAdapter(mMsgAdapter);
        mMsgAdapter.setListener(new SysMsgAdapter.DeleteListener() {
            @Override
            public void delete(int position) {
                Delete(position);
            }
        });
        // The first load runs with page 1 and isRefresh true, so the list is filled from empty.
        getservciesData();

        mMsgList.setMode(PullToRefreshBase.Mode.BOTH);

        mMsgList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                isRefresh = true;
                getservciesData();


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. If the request fails, the callbacks
                // step it back: page 3 failing returns to 2, so the next pull-up asks for page 3
                // again.
                page++;
                isRefresh = false;
              getservciesData();

            }

        });
    }

    public void getservciesData(){
        if (isFirst) {
            m.showLoading(true);
            isFirst = false;
        }

        Call<CommonResult<List<MessageDetail>>> call  = messageService.getMessageList(m.getAuthorization(),type,page,10);
     call.enqueue(new RetrofitCallback<CommonResult<List<MessageDetail>>>() {
         @Override
         public void onResponse(Call<CommonResult<List<MessageDetail>>> call, Response<CommonResult<List<MessageDetail>>> response) {
             m.showLoading(false);
            CommonResult<List<MessageDetail>> result  = response.body();
             // Releases the pull header whatever the outcome of the request.
             mMsgList.onRefreshComplete();

             // A missing body or a nonzero errCode is handled the same way as a failure.
             if (result != null && result.errCode == 0) {
                 if (isRefresh) {
                     messageDetails.clear();
                 }
                 messageDetails.addAll(result.data);
                 mMsgAdapter.notifyDataSetChanged();
             } else {

                 Toast.makeText(m.mContext, "网络错误", Toast.LENGTH_SHORT).show();

                 if (!isRefresh) {
                     page--;
                 }
             }

         }

         @Override
         public void onFailure(Call<CommonResult<List<MessageDetail>>> call, Throwable t) {
             super.onFailure(call, t);
             m.showLoading(false);
             // As for an error reply: the pull header is released and a failed load-more rolls
             // page back.
             mMsgList.onRefreshComplete();
             if (!isRefresh) {
                 page--;
             }
             Log.d("mc", "aa"+t.getMessage());
             if(t instanceof IOException){
                 Toast.makeText(m.mContext, "无网络连接", Toast.LENGTH_SHORT).show();
             }

         }
     });

    }

public void Delete(final int position){
    m.showLoading(true);
    // The id is read now from the row at this position, and the callback later removes the row at
    // that same position.
    Call<MessageDelete> call = messageService.deleteMessage(m.getAuthorization(),messageDetails.get(position).id);
    call.enqueue(new RetrofitCallback<MessageDelete>() {
        @Override
        public void onResponse(Call<MessageDelete> call, Response<MessageDelete> response) {
            m.showLoading(false);
         MessageDelete result =   response.body();
            // The row is dropped locally only after the server confirms the delete with errcode 0.
            if (null != result && result.errcode == 0) {
                mMsgAdapter.notifyDataSetChanged();
                messageDetails.remove(position);
                mMsgAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(m.mContext, "网络异常", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onFailure(Call<MessageDelete> call, Throwable t) {
            super.onFailure(call, t);
            m.showLoading(false);
            Log.d("mc", "aa"+t.getMessage());
            if(t instanceof IOException){
                Toast.makeText(m.mContext, "无网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    });
}




}
