/*
 * Loads the mass-send history page by page into a pull-to-refresh list, ten records per request.
 * onCreate sets up the list and loads page 1. Pulling down starts again from page 1, and pulling
 * up asks for the next page. Each page that arrives is appended to mRecords, which backs the
 * adapter. The empty-view fragment shows type 4 when no records are held or a request fails, and
 * type 5 when the network fails.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.PublishRecordAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.PublishRecord;
import com.mitezo.fragments.EmptyViewFragment;
import com.mitezo.network.ContentService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.utils.ListLoadingTextController;
import com.like.likeutils.network.RetrofitCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_publish_record)
public class PublishRecordActivity extends BaseActivity {

    @ViewInject(R.id.record_list)
    private PullToRefreshListView mRecordList;

    private ContentService mContentService;

    private ListLoadingTextController mLoadingController;
    private EmptyViewFragment mEmptyFragment;
    /**
     * A 1-based page number. It is reset to 1 on every refresh and moved back after a failed
     * pull-up.
     */
    private int mCurrentPageIndex = 1;
    private int mPageSize = 10;
    private PublishRecordAdapter mAdapter;

    /**
     * Holds every record loaded since the last refresh; the adapter is built on this list.
     */
    private List<PublishRecord> mRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecords = new ArrayList<>();
        mContentService = RetrofitUtil.getService(ContentService.class);
        mCurrentPageIndex = 1;
        mLoadingController = new ListLoadingTextController(mRecordList, getResources());
        mEmptyFragment = (EmptyViewFragment) getSupportFragmentManager().findFragmentById(R.id.empty_server_fragment);
        m.setEmptyViewFragment(mEmptyFragment);
        initList();

        // Sets the initial loading text before the first request goes out.
        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_INIT);
        refreshData();
    }

    private void initList() {
        // BOTH turns on pull-down refresh and pull-up loading together.
        mRecordList.setMode(PullToRefreshBase.Mode.BOTH);
        mRecordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter and mRecords are both cleared first so page 1 replaces the old
                // records instead of being added to them.
                mCurrentPageIndex = 1;
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                mRecords.clear();
                getPublishRecord();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index advances before the request. It is moved back if the request
                // fails, not if the page comes back empty.
                mCurrentPageIndex += 1;
                getPublishRecord();
            }
        });

    }

    @Event(R.id.back)
    private void backClick(View v) {
        finish();
    }


    /**
     * Used from onCreate only, before any adapter exists, so it clears just mRecords.
     */
    private void refreshData() {
        mCurrentPageIndex = 1;
        if (mRecords != null) {
            mRecords.clear();
        }
        getPublishRecord();
    }


    /**
     * 获取发送记录
     */
    private void getPublishRecord() {

        // For example, page 3 with mPageSize 10 asks for the third block of ten records.
        Call<CommonResult<List<PublishRecord>>> call = mContentService.getMassHistory(m.getAuthorization(), mCurrentPageIndex, mPageSize);
        call.enqueue(new RetrofitCallback<CommonResult<List<PublishRecord>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<PublishRecord>>> call, Response<CommonResult<List<PublishRecord>>> response) {
                if (response.isSuccessful()) {
                    CommonResult<List<PublishRecord>> result = response.body();
                    List<PublishRecord> records = result.data;
                    // A missing or empty page ends paging and the refresh; empty view type 4 shows
                    // only when no record is held.
                    if (records == null || records.size() == 0) {
                        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NO_MORE);
                        if (mRecords.size() == 0) {
                            mEmptyFragment.showType(4);
                        }
                        mRecordList.onRefreshComplete();
                    } else {
                        // A page with records allows more pull-up loads.
                        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NORMAL);
                        // The new page is added to the end of the list. The adapter is created on
                        // the first page and given the same list on later pages.
                        mRecords.addAll(records);
                        if (mAdapter == null) {
                            mAdapter = new PublishRecordAdapter(m.mContext, mRecords);
                            mRecordList.setAdapter(mAdapter);
                        } else {
                            mAdapter.update(mRecords);
                        }
                        // An adapter still holding no items shows empty type 4; otherwise the
                        // empty view is hidden.
                        if (mAdapter.getCount() == 0) {
                            mEmptyFragment.showType(4);
                        } else {
                            mEmptyFragment.hide();
                        }
                        mRecordList.onRefreshComplete();
                    }
                } else {
                    // An error status ends the refresh; a refused pull-up asks for the same page
                    // next time.
                    if (mCurrentPageIndex > 1) mCurrentPageIndex--;
                    mRecordList.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Call<CommonResult<List<PublishRecord>>> call, Throwable t) {
                // An IOException means the network failed (empty type 5). Any other failure shows
                // type 4. Either ends the refresh, and a failed pull-up asks for the same page
                // next time.
                if (t instanceof IOException) {
                    Toast.makeText(m.mContext, "网络异常", Toast.LENGTH_SHORT).show();
                    mEmptyFragment.showType(5);
                } else {
                    mEmptyFragment.showType(4);
                }
                if (mCurrentPageIndex > 1) mCurrentPageIndex--;
                mRecordList.onRefreshComplete();
            }
        });
    }
}
