/*
 * Shows the trace of one order in a list. The host passes the order number through init, which
 * also gets the Retrofit OrderService, and getOrderTrack enqueues the request and fills or updates
 * a ProgressAdapter from the returned list. init fetches only when the list view is already
 * injected, and onOnlyOnceInit fetches only when an order number is set, so whichever of the two
 * runs second starts the fetch.
 */
package com.mitezo.fragments;

import android.widget.ListView;
import android.widget.Toast;

import com.mitezo.adapter.ProgressAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.OrderTrace;
import com.mitezo.network.OrderService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.like.likeutils.network.RetrofitCallback;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_order_track)
public class OrderTrackFragment extends BaseFragment{
    
    /**
     * Set only by init; onOnlyOnceInit reads a non-null value as the sign that init has already
     * run.
     */
    private String      mOrderNumber;
    private OrderService mOrderService;
    private ProgressAdapter mProgressAdapter;
    
    @ViewInject(R.id.progress_list)
    ListView            mProgressList;
    
    public void init(String orderNumber){
        mOrderNumber = orderNumber;
        mOrderService = RetrofitUtil.getService(OrderService.class);
        if(mProgressList!=null){
            getOrderTrack();
        }
    }
    
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        if(mOrderNumber!=null){
            getOrderTrack();
        }
    }
    
    private void getOrderTrack(){
        Call<CommonResult<List<OrderTrace>>> call = mOrderService.getOrderTrack(m.getAuthorization(), mOrderNumber);
        call.enqueue(new RetrofitCallback<CommonResult<List<OrderTrace>>>(){
            @Override
            public void onResponse(Call<CommonResult<List<OrderTrace>>> call, Response<CommonResult<List<OrderTrace>>> response) {
                if(response.isSuccessful()){
                    CommonResult<List<OrderTrace>> result = response.body();
                    // A successful HTTP response with no data shows a toast and leaves any earlier
                    // trace on screen; a non-success response changes nothing.
                    if(result.data==null){
                        Toast.makeText(m.mContext, "获取订单追踪信息失败", Toast.LENGTH_SHORT).show();
                    }else{
                        // The adapter is built on the first data only; a later fetch, for example
                        // after init with another order number, goes through update so the
                        // ListView keeps the same adapter.
                        if(mProgressAdapter==null){
                            mProgressAdapter = new ProgressAdapter(result.data);
                            mProgressList.setAdapter(mProgressAdapter);
                        }else{
                            mProgressAdapter.update(result.data);
                        }
                    }
                }
            }
        });
    }
}
