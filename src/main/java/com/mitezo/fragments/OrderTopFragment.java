/*
 * Shows the header of one order: service image and title, order number, head count, price and the
 * first participant's name, ID number, phone and appointment time. init() may run before or after
 * the views are injected: if they already exist it loads at once, otherwise onOnlyOnceInit() loads
 * once an order number has been set. getOrderDetail() requests the detail through OrderService and
 * setupView() fills the views, or resets them when the reply has no data.
 */
package com.mitezo.fragments;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.OrderDetail;
import com.mitezo.network.OrderService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.like.likeutils.network.RetrofitCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_order_top)
public class OrderTopFragment extends BaseFragment {
    @ViewInject(R.id.server_img)
    ImageView mServerImg;
    @ViewInject(R.id.server_title)
    TextView mServerTitle;
    @ViewInject(R.id.order_number)
    TextView mOrderNum;
    @ViewInject(R.id.person_count)
    TextView mPersonCount;
    @ViewInject(R.id.price)
    TextView mPrice;
    @ViewInject(R.id.name)
    TextView mName;
    @ViewInject(R.id.id_num)
    TextView mIdNum;
    @ViewInject(R.id.mobile)
    TextView mMobile;
    @ViewInject(R.id.appointment_time)
    TextView mAppointmentTime;

    /**
     * orderID is sent with the order number; in detail mode it is the empty string.
     */
    private String mOrderNumber, orderID;

    private OrderService mOrderService;
    private boolean isDetail;

    public void init(String orderNumber, String orderID, boolean isDetail) {
        mOrderService = RetrofitUtil.getService(OrderService.class);
        mOrderNumber = orderNumber;
        this.isDetail = isDetail;
        // In detail mode the request carries an empty order ID and only the order number
        // identifies the order.
        if(isDetail) {
            this.orderID = "";
        }else{
            this.orderID = orderID;
        }
        // A non-null view means the views are already injected, so the detail can be shown now.
        if (mServerImg != null) {
            getOrderDetail();
        }
    }

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Null means init() has not run yet; it will load on its own once called.
        if (mOrderNumber != null) {
            getOrderDetail();
        }
    }

    private void getOrderDetail() {
        Call<CommonResult<OrderDetail>> call = mOrderService.getOrderDetail(mApp.getAuthorization(), mOrderNumber, orderID);
        call.enqueue(new RetrofitCallback<CommonResult<OrderDetail>>() {
            @Override
            public void onResponse(Call<CommonResult<OrderDetail>> call, Response<CommonResult<OrderDetail>> response) {
                // Only successful HTTP replies are handled here; any other reply leaves the views
                // unchanged.
                if (response.isSuccessful()) {
                    CommonResult<OrderDetail> result = response.body();
                    if (result.data == null) {
                        Toast.makeText(mApp.mContext, "获取详细信息失败", Toast.LENGTH_SHORT).show();
                        setupView(null);
                    } else {
                        OrderDetail orderDetail = result.data;
                        setupView(orderDetail);
                    }
                }

            }
        });
    }

    protected void setupView(OrderDetail orderDetail) {
        // Without data each text is reset to its bare label; the image keeps whatever it showed
        // before.
        if (orderDetail == null) {
            mServerTitle.setText("");
            mOrderNum.setText("");
            mPersonCount.setText("");
            mPrice.setText("");
            mPrice.setText("");
            mName.setText("参与人：");
            mIdNum.setText("身份证：");
            mMobile.setText("电话：");
            mAppointmentTime.setText("预约时间：");
        } else {
            Glide.with(mApp.mContext.getApplicationContext()).load(orderDetail.serviceImage).error(R.drawable.server_img)
                    .placeholder(R.drawable.server_img).into(mServerImg);
            mServerTitle.setText(orderDetail.serviceTitle);
            mOrderNum.setText(orderDetail.orderNumber);
            // A head count of 2 is shown as "x2人次".
            mPersonCount.setText("x" + orderDetail.personCount + "人次");

            // Price and participant lines are set only when at least one participant exists, using
            // the first; otherwise they keep their previous text.
            if (orderDetail.userInfo.size() != 0) {
                OrderDetail.UserInfo user = orderDetail.userInfo.get(0);
                // An empty price is shown as free; "30" would be shown as "￥30".
                if (TextUtils.isEmpty(orderDetail.servicePrice)) {
                    mPrice.setText("免费");
                } else {
                    mPrice.setText("￥" + orderDetail.servicePrice);
                }

                mName.setText("参与人：" + user.name);
                mIdNum.setText("身份证：" + user.zjhm);
                mMobile.setText("电话：" + user.mobile);
                mAppointmentTime.setText("预约时间：" + orderDetail.joinTime);
            }

        }
    }
}
