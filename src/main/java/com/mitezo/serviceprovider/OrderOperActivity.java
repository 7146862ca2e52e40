/*
 * Order operation screen for signing in, approving or refusing an enrollment, and setting a join
 * date. The order number and id come from a sticky EventBus event received during register, before
 * init builds an OrderTopFragment and an OrderTrackFragment with them. The top fragment's
 * setupView callback stores the loaded OrderDetail in mOrderDetail and shows only the sections
 * whose buttonShow entries have isShow 1. The click handlers then send their OrderOper requests
 * with mOrderDetail.orderID. Successful sign or date requests close the screen, and onDestroy asks
 * ServiceOrderFragment to refresh its list.
 */
package com.mitezo.serviceprovider;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.entity.ButtonShow;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.OrderDetail;
import com.mitezo.entity.OrderOper;
import com.mitezo.fragments.OrderTopFragment;
import com.mitezo.fragments.OrderTrackFragment;
import com.mitezo.fragments.ServiceOrderFragment;
import com.mitezo.network.OrderService;
import com.mitezo.network.RetrofitUtil;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;
import com.like.likeutils.util.DateUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_order_oper)
public class OrderOperActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Event code that this screen's sticky subscriber accepts.
     */
    public static final int REQUEST_ORDER_NUMBER = 100;
    @ViewInject(R.id.title)
    private TextView mTitle;

    @ViewInject(R.id.description)
    private TextView mDes;

    @ViewInject(R.id.approve)
    Button mApprove;
    @ViewInject(R.id.refuse)
    Button mRefuse;
    @ViewInject(R.id.specify_date)
    Button mSpecifyDate;

    @ViewInject(R.id.audit_container)
    ViewGroup mAuditContainer;

    @ViewInject(R.id.sign_container)
    private ViewGroup mSignContainer;

    @ViewInject(R.id.examination_container)
    private ViewGroup mExaminationContainer;

    @ViewInject(R.id.specify_data_container)
    private ViewGroup mSpecifyDataContainer;

    private Button  specify_date2;


    /**
     * Request bodies of the last sign, audit and join-time calls. mOrderAudit also marks that an
     * audit button was tapped.
     */
    private OrderOper mOrderAudit;
    private OrderOper mOrderSign;
    private OrderOper mOrderJoinTime;
    /**
     * Stays null until the top fragment has loaded the order; every request sent from this screen
     * takes its orderID from it.
     */
    private OrderDetail mOrderDetail;
    private OrderTopFragment mOrderTopFragment;
    private OrderTrackFragment mOrderTrackFragment;
    private String mOrderNumber;
    private TextView title;
    private DatePickerDialog mDatePickerDialog;
    private OrderService mOrderService;
    /**
     * Reset each time the picker opens. onDateSet acts only while this is false.
     */
    private boolean mHasDateSet = false;
    private String orderID;
    /**
     * Passed to OrderTopFragment.init. It is read from the "isDetail" extra and is true when the
     * extra is absent.
     */
    private boolean isDetail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init(), because registering delivers the sticky event that fills
        // mOrderNumber and orderID.
        EventBus.getDefault().register(this);
        Log.d("mc88", "onCreateonCreate");
        mOrderService = RetrofitUtil.getService(OrderService.class);
        isDetail = getIntent().getBooleanExtra("isDetail",true);
        title = (TextView) findViewById(R.id.title);

        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new EventWrapper(null, ServiceOrderFragment.class, ServiceOrderFragment.REQUEST_REFRESH_ORDER));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_ORDER_NUMBER)) {
            // The data has the form "orderNumber,orderId"; the id part may be missing.
            mOrderNumber = ((String) event.data).split(",")[0];
            Log.d("mc88", "onGetStickyEvent,ordernum:" + mOrderNumber);
            try {
                // With no comma, index 1 is out of range and orderID falls back to an empty
                // string.
                orderID = ((String) event.data).split(",")[1];
            } catch (Exception e) {
                orderID = "";

            }

        }
    }
    /**
     * Walks every buttonShow entry and shows or hides the matching section; entries of other types
     * are ignored. Each shown section also sets the title, so when several are shown, the last one
     * in the list decides it.
     */
    private void setupView(OrderDetail orderDetail){
        for(ButtonShow btnShow : orderDetail.buttonShow){
            // 0:签到，1:审核报名，2:指定参与日期
            switch(btnShow.buttonType){
                case 0:
                    if(btnShow.isShow == 1){
                        mSignContainer.setVisibility(View.VISIBLE);
                        title.setText("订单签到");
                    }else{
                        mSignContainer.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if(btnShow.isShow == 1){
                        mExaminationContainer.setVisibility(View.VISIBLE);
                        title.setText("审核报名");
                    }else{
                        mExaminationContainer.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if(btnShow.isShow == 1){
                        mSpecifyDataContainer.setVisibility(View.VISIBLE);
                        title.setText("审核报名");
                    }else{
                        mSpecifyDataContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    private void init() {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date.
        mDatePickerDialog = new DatePickerDialog(m.mContext, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        // Overriding setupView is the only place mOrderDetail gets set. Until the fragment has
        // loaded the order, it stays null, and the sections whose buttons read it stay hidden.
        mOrderTopFragment = new OrderTopFragment() {
            @Override
            protected void setupView(OrderDetail orderDetail) {
                super.setupView(orderDetail);
                mOrderDetail = orderDetail;
                // An order the server does not find comes as null: nothing more to show.
                if (orderDetail == null) {
                    return;
                }
                mTitle.setText(orderDetail.title);
                mDes.setText(orderDetail.description);
                // Hidden first, so the sign section is shown only if a type 0 entry with isShow 1
                // turns it back on.
                mSignContainer.setVisibility(View.GONE);
                OrderOperActivity.this.setupView(orderDetail);
            }
        };
        mOrderTopFragment.init(mOrderNumber, orderID,isDetail);
        // Added in code rather than declared in the layout, so the anonymous subclass above is the
        // instance that loads the order.
        getSupportFragmentManager().beginTransaction().add(R.id.info_container, mOrderTopFragment).commit();

        mOrderTrackFragment = new OrderTrackFragment();
        mOrderTrackFragment.init(mOrderNumber);
        getSupportFragmentManager().beginTransaction().add(R.id.trace_container, mOrderTrackFragment).commit();


        specify_date2 = (Button) findViewById(R.id.specify_date2);

        // Unlike the specify_date button, this one opens the picker without checking that an audit
        // was sent.
        specify_date2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mc88", "asdfghjj");
                mDatePickerDialog.show();
                mHasDateSet = false;

            }
        });
    }

    @Event(R.id.sign_at_once)
    private void signClick(View view) {
        Log.d("mc88", "dddss");
        // Uses the id of the order loaded by the fragment; the sign section stays hidden until
        // that load has set mOrderDetail.
        sign(mOrderDetail.orderID);
    }

    private void sign(String orderId) {
        mOrderSign = new OrderOper(orderId);
        Call<CommonResult<String>> call = mOrderService.signed(m.getAuthorization(), mOrderSign);

        call.enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                // Non-2xx replies fall through with no message. A null data field is reported as a
                // failure before errCode is checked.
                if (response.isSuccessful()) {
                    CommonResult<String> result = response.body();
                    if(result.data == null){
                        Toast.makeText(m.mContext, "签到失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "签到成功", Toast.LENGTH_SHORT).show();

                        // Closing the screen also sends the list refresh request from onDestroy.
                        finish();
                    } else {
                        Toast.makeText(m.mContext, "签到失败, " + result.errMsg, Toast.LENGTH_SHORT).show();
                    }



                }
            }

            @Override
            public void onFailure(Call<CommonResult<String>> call, Throwable t) {
                Toast.makeText(m.mContext, "签到失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Event({R.id.approve, R.id.refuse})
    private void approveClick(View view) {
        // Assigned before the request is sent, so the check in setDateClick passes once either
        // button has been tapped, whatever the reply.
        mOrderAudit = new OrderOper(mOrderDetail.orderID);
        switch (view.getId()) {
            case R.id.approve:
                // auditStatus is "1" for approve and "2" for refuse.
                mOrderAudit.auditStatus = "1";
                break;
            case R.id.refuse:
                mOrderAudit.auditStatus = "2";
                break;

            default:
                break;
        }

        Call<CommonResult<String>> call = mOrderService.audit(m.getAuthorization(), mOrderAudit);
        call.enqueue(new RetrofitCallback<CommonResult<String>>() {
            @Override
            public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                if (response.isSuccessful()) {
                    CommonResult<String> result = response.body();
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "操作成功", Toast.LENGTH_SHORT).show();
                        // On success, the container holding the audit buttons is hidden.
                        mAuditContainer.setVisibility(View.GONE);

                    } else {

                        Toast.makeText(m.mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }



                }
            }
        });
    }

    @Event(R.id.specify_date)
    private void setDateClick(View view) {
        Log.d("mc88", "aaa");
        if (mOrderAudit == null) {
            Toast.makeText(m.mContext, "请先进行审核", Toast.LENGTH_SHORT).show();
        } else {
            mDatePickerDialog.show();
            mHasDateSet = false;
        }

    }

    /**
     * The request is sent on the first callback after opening the dialog; mHasDateSet drops a
     * second one (old Android versions call it twice).
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // 月份从0开始
        if (!mHasDateSet) {
            mHasDateSet = true;
            // After the increment, month 0 becomes 1 and is padded to "01"; day 7 is likewise
            // padded to "07".
            monthOfYear++;
            String month = String.format(Locale.getDefault(), "%02d", monthOfYear);
            String day = String.format(Locale.getDefault(), "%02d", dayOfMonth);
            // The chosen day is taken at 23:59:59, so today still passes the check below and only
            // earlier days are rejected.
            Date setDate = DateUtil.convert(year + "-" + month + "-" + day + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
            Date currentDate = new Date();

            if(setDate.getTime() < currentDate.getTime()){
                Toast.makeText(m.mContext, "选定时间必须大于今天", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sent as yyyy-MM-dd, without the time part.
            String date = year + "-" + month + "-" + day;
            mOrderJoinTime = new OrderOper(mOrderDetail.orderID);
            mOrderJoinTime.joinTime = date;
            Call<CommonResult<String>> call = mOrderService.setJoinTime(m.getAuthorization(), mOrderJoinTime);
            call.enqueue(new RetrofitCallback<CommonResult<String>>() {
                @Override
                public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                    if (response.body() != null) Log.d("mc88", "aa"+response.body().data+","+response.body().errMsg );
                    if (response.isSuccessful()) {
                        CommonResult<String> result = response.body();
                        if (result.errCode == 0) {
                            Toast.makeText(m.mContext, "服务商完成指定参与日期", Toast.LENGTH_SHORT).show();

                            finish();

                        } else {

                            Toast.makeText(m.mContext, "指定时间失败", Toast.LENGTH_SHORT).show();
                        }



                    }
                }
            });

        }
    }
}
