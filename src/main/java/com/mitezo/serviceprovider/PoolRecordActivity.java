/*
 * Shows a paged, pull-to-refresh list of pool records and sends the contents picked in it to the
 * publishing screen. Pull-down and onResume reload from page 1 after clearing mRecords. Pull-up
 * asks for the next page and appends it to the same list. The adapter is created on that list once
 * and updated with it afterwards. Each reply also sets the loading text, the empty view and when
 * the pull animation ends. A failed call sets the page back through pageAfterFailure.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.PoolRecordAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.PoolRecord;
import com.mitezo.entity.WeixinFouce;
import com.mitezo.fragments.EmptyViewFragment;
import com.mitezo.network.ContentService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.utils.ListLoadingTextController;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_pool_record)
public class PoolRecordActivity extends BaseActivity {
    @ViewInject(R.id.record_list)
    private PullToRefreshListView mRecordList;
    /**
     * 1-based page of the next or pending request, reset to 1 on each refresh; pages hold
     * mPageSize (10) records.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 10;
    private PoolRecordAdapter mRecordAdapter;
    /**
     * All records loaded since the last refresh, in page order; the adapter is built on and
     * updated with this list.
     */
    private List<PoolRecord> mRecords;
    private ContentService mContentService;
    private ListLoadingTextController mLoadingController;
    private Handler mHandler;
    private EmptyViewFragment mEmptyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadingController = new ListLoadingTextController(mRecordList, getResources());
        mHandler = new Handler();
        mContentService = RetrofitUtil.getService(ContentService.class);
        mEmptyFragment = (EmptyViewFragment) getSupportFragmentManager().findFragmentById(R.id.empty_pool_record_fragment);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        mRecordList.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_INIT);
        mRecords = new ArrayList<>();
        mRecordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, so the next page is asked for; a failed request
                // moves it back.
                mCurrentPage++;
                getPoolRecords();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so the first page is fetched here and not in
        // onCreate.
        refresh();
    }

    @Event(R.id.back)
    private void backClick(View v) {
        this.finish();
    }

    @Event(R.id.send)
    private void sendClick(View v) {
        if (mRecordAdapter != null) {
            Map<PoolRecord, List<PoolRecord.PoolContent>> map = mRecordAdapter.getSelectedContentMap();
            if (map.size() != 0) {
                List<WeixinFouce> fouces = new ArrayList<>();

                // Builds one WeixinFouce for each record that has selected contents, from the
                // record and its selected list.
                for (PoolRecord record : map.keySet()) {
                    WeixinFouce fouce = new WeixinFouce(record, map.get(record));
                    fouces.add(fouce);
                }

                // Posted sticky so PublishContentActivity can pick it up after it starts and
                // registers.
                EventBus.getDefault().postSticky(new EventWrapper(fouces, PublishContentActivity.class, PublishContentActivity.REQUEST_POOL_ALL));
                final Intent intent = new Intent(app.mContext, PublishContentActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(app.mContext, "请选择要发送的记录", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(app.mContext, "请选择要发送的记录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets to page 1 and empties the list together, so the reply replaces the rows instead of
     * appending to them.
     */
    private void refresh() {
        mCurrentPage = 1;
        mRecords.clear();
        getPoolRecords();
    }

    private void getPoolRecords() {
        final Call<CommonResult<List<PoolRecord>>> call = mContentService.getPollRecord(app.getAuthorization(), mCurrentPage, mPageSize);
        call.enqueue(new RetrofitCallback<CommonResult<List<PoolRecord>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<PoolRecord>>> call, Response<CommonResult<List<PoolRecord>>> response) {
                if (response.isSuccessful()) {
                    CommonResult<List<PoolRecord>> result = response.body();
                    final List<PoolRecord> records = result.data;
                    if (records != null)
                        mRecords.addAll(records);

                    // Checked on the accumulated list, so an empty later page leaves the loaded
                    // rows showing.
                    if (mRecords.size() == 0) {
                        mEmptyFragment.showType(4);
                    }

                    if (mRecordAdapter == null) {
                        mRecordAdapter = new PoolRecordAdapter(app.mContext, mRecords);
                        mRecordList.setAdapter(mRecordAdapter);
                    } else {
                        mRecordAdapter.update(mRecords);
                    }

                    // An empty or missing page means there is no more to load, for example after a
                    // pull-up past the last page.
                    if (records == null || records.size() == 0) {
                        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NO_MORE);
                    } else {
                        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NORMAL);
                    }

                    // With rows, the pull indicator stays for one second after the list updates;
                    // with none, it ends at once.
                    if (records == null || records.size() == 0) {
                        mRecordList.onRefreshComplete();
                    } else
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecordList.onRefreshComplete();
                            }
                        }, 1000);
                } else {
                    // An error status ends the refresh; a refused pull-up asks for the same page
                    // next time.
                    mCurrentPage = ListLoadingTextController.pageAfterFailure(mRecordList, mCurrentPage);
                }
            }

            @Override
            public void onFailure(Call<CommonResult<List<PoolRecord>>> call, Throwable throwable) {
                // IOException gets its own empty view type, apart from other failures. Either
                // ends the refresh, and a failed pull-up asks for the same page next time.
                if (throwable instanceof IOException) {
                    mEmptyFragment.showType(5);
                } else
                    mEmptyFragment.showType(1);
                mCurrentPage = ListLoadingTextController.pageAfterFailure(mRecordList, mCurrentPage);
            }
        });
    }
}
