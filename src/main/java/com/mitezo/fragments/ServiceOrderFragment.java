/*
 * Shows orders of one type in a pull-to-refresh list that loads ten per page. setType must come
 * before onOnlyOnceInit's first refreshOrder, or mType stays -1 and nothing loads. Pull-down and
 * EventBus events ("retry", or REQUEST_REFRESH_ORDER for this class) restart at page 1 with
 * mOrders cleared; pull-up advances mCurrentPage and appends. getOrderList's Retrofit callback
 * merges each page into mOrders, switches the EmptyViewFragment between an empty or error view and
 * hidden, and sets the footer state through ListLoadingTextController.
 */
package com.mitezo.fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.ServiceOrderAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Order;
import com.mitezo.network.OrderService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ListLoadingTextController;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/** 服务端 -> 服务管理 ->订单 */
@ContentView(R.layout.fragment_service_order)
public class ServiceOrderFragment extends BaseFragment{
	
	/**
	 * Code matched together with this class in an EventWrapper to ask this fragment to reload from
	 * page 1.
	 */
	public static final int REQUEST_REFRESH_ORDER = 100;
	
	@ViewInject(R.id.order_list)
	PullToRefreshListView mOrderList;
	
	private ListLoadingTextController mLoadingController;

	private Handler mHandler;
	
	private ServiceOrderAdapter mOrderAdapter;
	
	/**
	 * Every order loaded since the last refresh, in arrival order; the adapter is always given
	 * this whole list, not just the new page.
	 */
	private List<Order> mOrders;
	
	private OrderService mOrderService; // 查询订单
	
	private EmptyViewFragment mEmptyFragment;
	
	private int mType = -1; // -1 表示未设置类型，此时不加载订单
	
	/**
	 * 1-based page number sent with each request; pull-up increments it before the request and a
	 * failure takes it back.
	 */
	private int mCurrentPage = 1;
	
	public void setType(int type){
		mType = type;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onOnlyOnceInit() {
		super.onOnlyOnceInit();
		// Paired with unregister in onDestroy; events posted before this point are not received.
		EventBus.getDefault().register(this);
		mHandler = new Handler();
		mOrders = new ArrayList<>();
		mOrderService = RetrofitUtil.getService(OrderService.class);
		mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(R.id.empty_fragment);
		mLoadingController = new ListLoadingTextController(mOrderList, getResources());
		
		m.setEmptyViewFragment(mEmptyFragment);
		
		mOrderList.setMode(PullToRefreshBase.Mode.BOTH);
		// The first load starts before the refresh listener is set, and the footer starts in
		// PULL_STATE_INIT.
		refreshOrder();
		mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_INIT);
		mOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshOrder();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage++;
				getOrderList();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onGetEvent(EventWrapper event){
		if(EventWrapper.isMatch(event, "retry")){
			refreshOrder();
		}
		
		if(EventWrapper.isMatch(event, getClass(), REQUEST_REFRESH_ORDER)){
			refreshOrder();
		}
	}
	
	private void refreshOrder(){
		if(mType!=-1){
			if(mOrders!=null){
				mOrders.clear();
			}
			mCurrentPage = 1;
			getOrderList();
		}
	}
	
	private void getOrderList(){
		Call<CommonResult<List<Order>>> call = mOrderService.getOrderList(m.getAuthorization(), mType, mCurrentPage, 10);
		call.enqueue(new RetrofitCallback<CommonResult<List<Order>>>(){
			@Override
			public void onResponse(Call<CommonResult<List<Order>>> call, Response<CommonResult<List<Order>>> response) {
				if(!response.isSuccessful()){
					mEmptyFragment.showType(EmptyViewFragment.EMPTY_ORDER);
					if(mOrderAdapter!=null){
						mOrderAdapter.clear();
					}
					// The failed page is taken back, and the refresh ends.
					mCurrentPage = ListLoadingTextController.pageAfterFailure(mOrderList, mCurrentPage);
				}else{
					CommonResult<List<Order>> result = response.body();
					List<Order> orders = result.data;
					// A missing data field counts as an empty page, so it ends paging just like a
					// real empty page.
					if(orders==null){
						orders = new ArrayList<>();
					}
					mOrders.addAll(orders);
					// Checked on the merged list: an empty later page keeps earlier orders
					// visible, and EMPTY_ORDER shows only when nothing has loaded since the last
					// refresh.
					if(mOrders.size()==0){
						mEmptyFragment.showType(EmptyViewFragment.EMPTY_ORDER);
						if(mOrderAdapter!=null){
							mOrderAdapter.clear();
						}
					}else{
						mEmptyFragment.hide();
					}
					if(mOrderAdapter==null){
						mOrderAdapter = new ServiceOrderAdapter(m.mContext, mOrders);
						mOrderList.setAdapter(mOrderAdapter);
					}else{
						mOrderAdapter.update(mOrders);
					}
					// Uses this page's size, not the total: an empty page sets the footer to
					// no-more and closes the refresh at once, while a non-empty page closes it
					// after 1500 ms. Pages of 10, 10 and 0 orders give normal, normal, then
					// no-more.
					if(orders.size()==0){
						mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NO_MORE);
						mOrderList.onRefreshComplete();
					}else{
						mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NORMAL);
						mHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								mOrderList.onRefreshComplete();
							}
						}, 1500);
					}
				}
			}
			@Override
			public void onFailure(Call<CommonResult<List<Order>>> call, Throwable t) {
				// Only an IOException shows empty type 5. Any failure takes the failed page back and
				// ends the refresh.
				if(t instanceof IOException){
					mEmptyFragment.showType(EmptyViewFragment.NETWORK_ERROR);
				}
				mCurrentPage = ListLoadingTextController.pageAfterFailure(mOrderList, mCurrentPage);
			}
		});
	}
}
