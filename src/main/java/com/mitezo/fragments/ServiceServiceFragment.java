/*
 * Shows service contents in a pull-to-refresh list and handles deleting them. onOnlyOnceInit finds
 * the list and empty view, gets the Retrofit ContentService, registers with EventBus, sets up the
 * pull listeners and loads page 1. getContent appends each page to mContents, hands the whole list
 * to ServiceContentAdapter, and shows the EmptyViewFragment while the list is empty. Deleting
 * takes two events: the delete request stores the item and opens the confirm dialog, then the
 * TAG_DELETE_CONTENT confirmation sends the delete through the Volley fetcher and reloads on
 * success.
 */
package com.mitezo.fragments;

import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.ServiceContentAdapter;
import com.mitezo.dialog.DialogConfirmFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.IContent;
import com.mitezo.entity.Service;
import com.mitezo.network.ContentService;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ListLoadingTextController;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_service_service)
public class ServiceServiceFragment extends BaseFragment {
    /**
     * 1-based page number; pull-up increments it before getContent, a failure takes it back, and
     * refreshData resets it to 1.
     */
    private   int mCurrentPage = 1;
    private PullToRefreshListView content_list;

    private EmptyViewFragment mEmptyFragment;
    private ServiceContentAdapter mServiceAdapter;
    /**
     * All items loaded since the last refresh; each page is appended and the adapter always
     * receives the whole list.
     */
    private List<IContent> mContents;
    private ContentService mContentService;
    private DialogConfirmFragment mConfirmDialog;
    /**
     * Kept until the confirmation tagged TAG_DELETE_CONTENT arrives.
     */
    private IContent mDeleteContent;


    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Found by hand from mRootView rather than injected, so this lookup must come before
        // initList and refreshData use the list.
        content_list =  (PullToRefreshListView)mRootView.findViewById(R.id.content_list);
        mContentService = RetrofitUtil.getService(ContentService.class);
        mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(R.id.empty_fragment);
        m.setEmptyViewFragment(mEmptyFragment);
        mContents = new ArrayList<>();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // One dialog is reused for every delete; its text and tag are set again on each request.
        mConfirmDialog = new DialogConfirmFragment();
        initList();
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The list's delete and the edit screen's close are posted to NewContentFragment. This tab
     * handles them for its own list as that fragment does, only while it is shown: not hidden, and
     * its screen not covered by ContentListActivity, whose own list of services posts them too.
     */
    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (isHidden() || !isResumed()) {
            return;
        }
        // Only stores the item and asks for confirmation; nothing is deleted until the dialog's
        // TAG_DELETE_CONTENT event arrives.
        if (EventWrapper.isMatch(event, NewContentFragment.class, NewContentFragment.REQUEST_CONTENT_DELETE)) {
            mDeleteContent = (IContent) event.data;
            mConfirmDialog.setContent("是否要删除" + mDeleteContent.getTitle(), NewContentFragment.TAG_DELETE_CONTENT);
            mConfirmDialog.show(getChildFragmentManager(), NewContentFragment.TAG_DELETE_CONTENT);
        }
        if (EventWrapper.isMatch(event, NewContentFragment.TAG_DELETE_CONTENT)) {
            // The content name and id come from mDeleteContent, as stored by the preceding delete
            // request event.
            m.mDataFetcher.deleteContent(m.mLoginResult.accessToken, mDeleteContent.getContentEngName(),
                    mDeleteContent.getId(), new Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // errCode 0 is taken as success, and the list reloads from page 1 so
                            // the deleted item drops out.
                            if (GsonConverter.toCommonResultString(response).errCode == 0) {
                                Toast.makeText(m.mContext, "删除内容成功", Toast.LENGTH_SHORT).show();
                                refreshData();
                            } else {
                                Toast.makeText(m.mContext, "删除内容失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, m.mErrorListener);
        }
        // Sent when the edit screen closes; the list reloads from page 1.
        if (EventWrapper.isMatch(event, NewContentFragment.class, NewContentFragment.REQUEST_REFRESH_LIST)) {
            refreshData();
        }
    }

    /**
     * Clearing first means the fresh first page replaces the items shown, rather than joining
     * them.
     */
    private void refreshData() {
        mContents.clear();
        mCurrentPage = 1;
        getContent();
    }


    private void initList() {
        content_list.setMode(PullToRefreshBase.Mode.BOTH);
        content_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mCurrentPage++;
                getContent();
            }
        });
    }

    private void getContent() {
        // Every load shows the refresh indicator, including the first. A response or a failure
        // closes it through onRefreshComplete.
        content_list.setRefreshing();
        // Only mCurrentPage changes between calls; the other arguments are passed unchanged on
        // every request.
        Call<CommonResult<List<Service>>> call = mContentService.get(m.getAuthorization(), 1, 0, 15, 0, mCurrentPage);
        call.enqueue(new RetrofitCallback<CommonResult<List<Service>>>() {
            @Override
            public void onResponse(Call<CommonResult<List<Service>>> call, Response<CommonResult<List<Service>>> response) {
                List<IContent> contents =  new ArrayList<IContent>();
                Log.d("mc88", "aa");
                if(response.body() != null) {
                    Log.d("mc88", "ss"+response.body().errCode + response.body().errMsg);
                }
                // A null body or null data counts as an empty page, so the empty view and adapter
                // still update and the indicator still closes.
                if(response != null && response.body() != null && response.body().data != null) {
                    List<Service> services = response.body().data;
                    Log.d("mc88", "services.size():"+services.size());
                    contents = toContentList(services);
                }
                mContents.addAll(contents);
                // Depends on the merged list: an empty later page keeps earlier items visible.
                if(mContents.size() == 0) {
                    mEmptyFragment.showType(EmptyViewFragment.EMPTY_SERVER_LIST);
                } else {
                    mEmptyFragment.hide();
                }
                if(mServiceAdapter == null) {
                    mServiceAdapter = new ServiceContentAdapter(m.mContext, mContents);
                    content_list.setAdapter(mServiceAdapter);
                } else {
                    mServiceAdapter.update(mContents);
                }
                content_list.onRefreshComplete();
            }

            @Override
            public void onFailure(Call<CommonResult<List<Service>>> call, Throwable t) {
                t.printStackTrace();
                // The failed page is taken back.
                mCurrentPage = ListLoadingTextController.pageAfterFailure(content_list, mCurrentPage);
                Toast.makeText(getContext(),"网络异常，请重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The raw List parameter lets a List<Service> be passed in; each element is cast to IContent,
     * and an element that is not an IContent throws ClassCastException.
     */
    private List<IContent> toContentList(List list){
        List<IContent> contents = new ArrayList<>();
        for(Object obj : list){
            contents.add((IContent) obj);
        }
        return contents;
    }
}
