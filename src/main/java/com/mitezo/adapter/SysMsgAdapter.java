/*
 * Shows system messages as list rows with a title, time and description, plus a detail view and a
 * delete view. Tapping detail routes the message by its link type and link text to one of several
 * screens, passing an id through a sticky EventBus event where the target needs one. Tapping
 * delete only reports the row position to an optional DeleteListener, leaving removal of the item
 * to the owner.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.entity.MessageDetail;
import com.mitezo.serviceprovider.AddEditContactGroupActivity;
import com.mitezo.serviceprovider.ContactInfoActivity;
import com.mitezo.serviceprovider.IndexActivity;
import com.mitezo.serviceprovider.OrderDetailActivity;
import com.mitezo.serviceprovider.PublishRecordActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.serviceprovider.SysMenuActivity;
import com.mitezo.serviceprovider.WebViewActivity;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SysMsgAdapter extends BaseAdapter{

    private Context context;
    private List<MessageDetail> list;
    private LayoutInflater mInflater ;
    /**
     * Optional callback for delete taps; it may stay null.
     */
    private DeleteListener listener;
    public DeleteListener getListener() {
        return listener;
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public SysMsgAdapter(Context context, List<MessageDetail> list){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public class ViewHolder{
        @ViewInject(R.id.title)
        public TextView sTitle;

        @ViewInject(R.id.time)
        public TextView sTime;

        @ViewInject(R.id.content)
        public TextView sContent;

        @ViewInject(R.id.detail)
        public View sDetail;

        @ViewInject(R.id.delete)
        public View sDelete;

        public ViewHolder(View view){
            x.view().inject(this, view);
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessageDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageDetail messageDetail = getItem(position);
        ViewHolder vh;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sys_msg, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // The position tags are set, but the click listeners below capture position and
        // messageDetail directly.
        vh.sDelete.setTag(position);
        vh.sDetail.setTag(position);
        vh.sTitle.setText(messageDetail.title);
        vh.sTime.setText(messageDetail.createDateTime);
        vh.sContent.setText(messageDetail.description);
        // A new listener is set on each bind so it captures the message now at this position,
        // replacing the one left from the row's previous use.
        vh.sDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "inapp" links are routed to a screen by a keyword in the link, "http" links open in a web view
                if(messageDetail.linkType.equals("inapp")){
                    // Keywords are checked in this order and the first match wins, so a link
                    // holding both "contacts" and "ordernumber" opens the contact screen; an inapp
                    // link matching none does nothing.
                    if(messageDetail.linkUrl.contains("contacts")){
                        // The id is the text after the first "=" up to any second one, e.g. a link
                        // ending "contacts=42" gives "42"; the link must hold a "=" followed by
                        // that id.
                        EventBus.getDefault().postSticky(new EventWrapper(messageDetail.linkUrl.split("=")[1],
                                ContactInfoActivity.class, ContactInfoActivity.REQUEST_GET_CONTACT_DETAIL));
                        Intent intent = new Intent(context, ContactInfoActivity.class);
                        context.startActivity(intent);
                    }else if(messageDetail.linkUrl.contains("groupmember")){
                        EventBus.getDefault().postSticky(new EventWrapper(messageDetail.linkUrl.split("=")[1],
                                AddEditContactGroupActivity.class, AddEditContactGroupActivity.REQUEST_EDIT_GROUP_ID));
                        Intent intent = new Intent(context, AddEditContactGroupActivity.class);
                        context.startActivity(intent);
                    }else if(messageDetail.linkUrl.contains("contactgroup")){
                        Intent intent = new Intent(context, IndexActivity.class);
                        // The same screen is opened here with type 1 and for content links with
                        // type 2.
                        intent.putExtra("type", 1);
                        context.startActivity(intent);
                    }else if(messageDetail.linkUrl.contains("content")){
                        Intent intent = new Intent(context, IndexActivity.class);
                        intent.putExtra("type", 2);
                        context.startActivity(intent);
                    }else if(messageDetail.linkUrl.contains("wxsend_record")){
                        Intent intent = new Intent(context, PublishRecordActivity.class);
                        context.startActivity(intent);
                    }else if(messageDetail.linkUrl.contains("ordernumber")){
                        EventBus.getDefault().postSticky(new EventWrapper(messageDetail.linkUrl.split("=")[1],
                                OrderDetailActivity.class, OrderDetailActivity.REQUEST_ORDER_NUMBER));
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        context.startActivity(intent);
                    }else if(messageDetail.linkUrl.contains("account")){
                        Intent intent = new Intent(context, SysMenuActivity.class);
                        context.startActivity(intent);
                    }
                }else if(messageDetail.linkType.equals("http")){
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The whole link is handed over as the url extra.
                    intent.putExtra("url", messageDetail.linkUrl);
                    context.startActivity(intent);
                }
            }
        });
        vh.sDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored; the adapter does not remove the item
                // itself.
                if(listener !=null)
                    listener.delete(position);
            }
        });

        return convertView;
    }

    /**
     * Implemented by the adapter's owner, which receives the tapped row's position.
     */
    public interface DeleteListener{
        void delete(int position);
    }

}
