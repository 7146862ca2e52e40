/*
 * Binds a list of service orders to list rows, showing each order's image, times, title, number,
 * status, first participant's details and a set of action buttons chosen by the order's data.
 * getView reuses row views through a ViewHolder whose fields and click handlers are injected by
 * xUtils. It stamps the row position as a tag on every clickable view so the handlers can look the
 * order up again. Whether a row's extra-details section is expanded is kept in a
 * SparseBooleanArray keyed by position, which getView and the holder's toggle handler both read
 * and write. Each action or detail click posts the order's number and id as a sticky EventBus
 * event and then starts the target activity, so the event is waiting when that activity
 * subscribes.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.ButtonShow;
import com.mitezo.entity.Order;
import com.mitezo.serviceprovider.OrderDetailActivity;
import com.mitezo.serviceprovider.OrderOperActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceOrderAdapter extends BaseAdapter {

    /**
     * Backing list; clear empties this same list in place, while update swaps in a different one.
     */
    private List<Order> mOrders;
    private Context mContext;
    /**
     * Expanded state of each row's extra section, keyed by list position rather than by order; a
     * position with no entry counts as collapsed.
     */
    private SparseBooleanArray mMoreInfos;

    public ServiceOrderAdapter(Context context, List<Order> orders){
        mContext = context;
        mOrders = orders;
        mMoreInfos = new SparseBooleanArray();
    }

    /**
     * Empties the list object that was passed in or last set by update, so the caller holding that
     * list sees it emptied too, then redraws.
     */
    public void clear(){
        this.mOrders.clear();
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Order getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the given reference instead of copying it, so later changes the caller makes to that
     * list show up on the next redraw.
     */
    public void update(List<Order> orders){
        this.mOrders = orders;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);
        ViewHolder vh;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // The position tag on the toggle button is how moreClick finds which entry in mMoreInfos
        // to flip.
        vh.sBtnMore.setTag(position);
        // The section is reset from mMoreInfos on every bind, because a recycled row may still
        // show the expanded state of another position.
        if(mMoreInfos.indexOfKey(position) < 0){
            setMoreInfoVisiable(vh, false);
        }else {
            setMoreInfoVisiable(vh, mMoreInfos.get(position));
        }

        // Loaded through the application context, so the request is not tied to this adapter's
        // context; the same drawable stands in while loading and when the load fails.
        Glide.with(mContext.getApplicationContext())
                .load(order.serviceImage)
                .error(R.drawable.server_img)
                .placeholder(R.drawable.server_img)
                .into(vh.sServerImg);
        vh.sBtnDetail.setTag(position);
        vh.sCreateTime.setText(formatTime(order.createDateTime));
        vh.sServerTitle.setText(order.serviceTitle);
        vh.sOrderNumber.setText(order.orderNumber);
        vh.sOrderStatus.setText(order.orderStatus);
        // Participant fields and price are filled only when the order has at least one
        // participant, and only the first participant is shown; otherwise they are emptied, so a
        // recycled row shows nothing of the order bound before.
        if(order.userInfo.size() != 0) {
            Order.UserInfo user = order.userInfo.get(0);
            // An empty price or the exact string "0" shows a fixed label instead of a price; any
            // other value, such as "12.5", is shown after a yuan sign as "￥12.5".
            if(TextUtils.isEmpty(order.servicePrice) || TextUtils.equals(order.servicePrice, "0")){
                vh.sPrice.setText("免费");
            }else {
                vh.sPrice.setText("￥" + order.servicePrice);
            }
            vh.sName.setText("参与人：" + user.name);
            vh.sIdCard.setText("身份证：" + user.zjhm);
            vh.sMp.setText("电话：" + user.mobile);
            // The appointment time is cut to its part before the last space by formatJoinTime.
            vh.sParTime.setText("预约时间：" + formatJoinTime(order.joinTime));
            vh.sAddress.setText("地址：" + user.address);
            vh.sSocialNum.setText("社保卡号：" + user.kh);
            vh.sPersonCount.setText("x" + order.personCount + "人次");
        }else {
            vh.sPrice.setText("");
            vh.sName.setText("");
            vh.sIdCard.setText("");
            vh.sMp.setText("");
            vh.sParTime.setText("");
            vh.sAddress.setText("");
            vh.sSocialNum.setText("");
            vh.sPersonCount.setText("");
        }
        // Hiding all buttons first is needed because a recycled row would otherwise keep buttons
        // shown for the order bound before; it also refreshes their position tags.
        initAllBtn(vh, position);

        // buttonType indexes into sBtns; only buttons flagged by the server are shown
        for(int i = 0; i < order.buttonShow.size(); ++i){
            ButtonShow btnShow = order.buttonShow.get(i);
            // type must be 0, 1 or 2 to index sBtns, e.g. type 2 reaches btn_2; entries whose
            // isShow is not SHOW leave their button hidden.
            int type = btnShow.buttonType;
            if(btnShow.isShow == ButtonShow.SHOW){
                vh.sBtns[type].setVisibility(View.VISIBLE);
                vh.sBtns[type].setText(btnShow.buttonName);
            }

        }

        return convertView;
    }

    /**
     * Cuts the value from seconds to minutes precision, e.g. a time ending in "10:30:45" ends in
     * "10:30"; any exception during conversion yields an empty string instead of the raw value.
     */
    private String formatTime(String time){
        String result = "";
        try {
            result = DateUtil.convert(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        }catch (Exception e){}
        return result;
    }

    // Drops the part after the last space, keeping only the date
    private String formatJoinTime(String time){
        // Example: "A B C" gives "A B"; with no space, or a space only at index 0, the text comes
        // back unchanged. Expects a non-null string.
        int index = time.lastIndexOf(" ");
        return index > 0 ? time.substring(0, index) : time;
    }

    /**
     * Keeps the section and the toggle icon in step: expanded shows the close icon, collapsed
     * shows the open icon.
     */
    private void setMoreInfoVisiable(ViewHolder vh, boolean visiable){
        if(visiable){
            vh.sMoreContainer.setVisibility(View.VISIBLE);
            vh.sBtnMore.setImageResource(R.drawable.more_close);
        }else {
            vh.sMoreContainer.setVisibility(View.GONE);
            vh.sBtnMore.setImageResource(R.drawable.more_open);
        }
    }

    private void initAllBtn(ViewHolder vh, int position){
        for(int i = 0; i < vh.sBtns.length; ++i){
            // Tags are refreshed on every bind because the holder, and so these buttons, can move
            // to another position.
            vh.sBtns[i].setTag(position);
            vh.sBtns[i].setVisibility(View.GONE);
        }
    }

    public class ViewHolder{
        @ViewInject(R.id.btn_detail)
        public Button sBtnDetail;

        @ViewInject(R.id.order_number)
        public TextView sOrderNumber;

        @ViewInject(R.id.order_status)
        public TextView sOrderStatus;

        @ViewInject(R.id.btn_0)
        public Button sBtn0;

        @ViewInject(R.id.btn_1)
        public Button sBtn1;

        @ViewInject(R.id.btn_2)
        public Button sBtn2;

        @ViewInject(R.id.price)
        public TextView sPrice;

        @ViewInject(R.id.name)
        public TextView sName;

        @ViewInject(R.id.id_card)
        public TextView sIdCard;

        @ViewInject(R.id.mp)
        public TextView sMp;

        @ViewInject(R.id.participate_time)
        public TextView sParTime;

        @ViewInject(R.id.btn_more)
        public ImageButton sBtnMore;

        @ViewInject(R.id.more_container)
        public ViewGroup sMoreContainer;

        @ViewInject(R.id.address)
        public TextView sAddress;

        @ViewInject(R.id.social_num)
        public TextView sSocialNum;

        @ViewInject(R.id.server_title)
        public TextView sServerTitle;

        @ViewInject(R.id.server_img)
        public ImageView sServerImg;

        @ViewInject(R.id.create_time)
        public TextView sCreateTime;

        @ViewInject(R.id.person_count)
        public TextView sPersonCount;

        /**
         * Buttons by index, so a ButtonShow.buttonType of n addresses btn_n.
         */
        public Button[] sBtns;

        @Event(R.id.btn_more)
        private void moreClick(View v){
            // The tag is the position set in getView, boxed as an Integer and unboxed by the cast.
            int position = (int) v.getTag();
            // A first click on a row that has never been toggled expands it; later clicks flip the
            // stored value.
            if(mMoreInfos.indexOfKey(position) < 0){
                mMoreInfos.put(position, true);
            }else {
                mMoreInfos.put(position, !mMoreInfos.get(position));
            }
            // Updates only this row's views directly, without redrawing the list.
            setMoreInfoVisiable(this, mMoreInfos.get(position));
        }

        @Event(R.id.btn_2)
        private void signClick(View v){
            int position = (int) v.getTag();
            Order order = getItem(position);
            // The payload is "orderNumber,orderID", e.g. number "N1" and id 7 give "N1,7"; posting
            // it sticky keeps it for the activity started next.
            EventBus.getDefault().postSticky(new EventWrapper(order.orderNumber +"," + order.orderID,
                    OrderOperActivity.class, OrderOperActivity.REQUEST_ORDER_NUMBER));
            Intent intent = new Intent(mContext, OrderOperActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.btn_0)
        private void examnationClick(View v){
            // Performs the same hand-off to the order operation screen as signClick.
            int position = (int) v.getTag();
            Order order = getItem(position);
            EventBus.getDefault().postSticky(new EventWrapper(order.orderNumber +"," + order.orderID,
                    OrderOperActivity.class, OrderOperActivity.REQUEST_ORDER_NUMBER));
            Intent intent = new Intent(mContext, OrderOperActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.btn_1)
        private void specifyDateClick(View v){
            // Performs the same hand-off to the order operation screen as signClick.
            int position = (int) v.getTag();
            Order order = getItem(position);
            EventBus.getDefault().postSticky(new EventWrapper(order.orderNumber +"," + order.orderID,
                    OrderOperActivity.class, OrderOperActivity.REQUEST_ORDER_NUMBER));
            Intent intent = new Intent(mContext, OrderOperActivity.class);
            mContext.startActivity(intent);
        }

        @Event(R.id.btn_detail)
        private void detailClick(View v){
            int position = (int) v.getTag();
            Order order = getItem(position);
            // Same payload format, but addressed to the order detail screen with its own request
            // code.
            EventBus.getDefault().postSticky(new EventWrapper(order.orderNumber +"," + order.orderID,
                    OrderDetailActivity.class, OrderDetailActivity.REQUEST_ORDER_NUMBER));
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            mContext.startActivity(intent);
        }

        public ViewHolder(View view){
            x.view().inject(this, view);
            // Must come after inject, since before it the three button fields are still null.
            sBtns = new Button[]{sBtn0, sBtn1, sBtn2};
        }
    }
}
