/*
 * Read-only order detail screen. The order number arrives as a sticky EventBus event and is handed
 * to two fragments declared in the layout: one for the order summary and one for its tracking. On
 * leaving, it asks ServiceOrderFragment over the EventBus to refresh its orders.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;

import com.mitezo.fragments.OrderTopFragment;
import com.mitezo.fragments.OrderTrackFragment;
import com.mitezo.fragments.ServiceOrderFragment;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {
    public static final int REQUEST_ORDER_NUMBER = 101;
    private OrderTopFragment mOrderTopFragment;
    private OrderTrackFragment mOrderTrackFragment;
    private String mOrderNumber;
    private String orderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers a pending sticky event at once, so mOrderNumber is set before the
        // fragments are initialized below.
        EventBus.getDefault().register(this);

        mOrderTopFragment = (OrderTopFragment) getSupportFragmentManager().findFragmentById(R.id.order_top);
        mOrderTrackFragment = (OrderTrackFragment) getSupportFragmentManager().findFragmentById(R.id.order_track);
        mOrderTopFragment.init(mOrderNumber, "",true);
        mOrderTrackFragment.init(mOrderNumber);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new EventWrapper(null, ServiceOrderFragment.class, ServiceOrderFragment.REQUEST_REFRESH_ORDER));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void getOrder(EventWrapper event) {
        if (EventWrapper.isMatch(event, this.getClass(), REQUEST_ORDER_NUMBER)) {
            // The data is a comma-joined string; only the part before the first comma is kept as
            // the order number.
            mOrderNumber = ((String) event.data).split(",")[0];

        }
    }

    @Event(R.id.back)
    private void backClick(View view) {
        finish();
    }
}
