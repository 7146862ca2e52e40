/*
 * Feeds a swipeable list of message summaries, where each row's swipe layout reveals a delete
 * button. generateView inflates a row and wires its button once. fillValues then binds the title,
 * description, time and icon for whatever position the row now shows. Deleting posts a sticky
 * EventBus event aimed at MainMessageFragment that carries the message's msgType, and the list
 * here is left untouched.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.mitezo.entity.MessageListResult;
import com.mitezo.fragments.MainMessageFragment;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MsgAdapter extends BaseSwipeAdapter {
    public static final int DELETE_ALL_MESSAGE = 0xff;
    private List<MessageListResult> list;
    private Context mContext;

    public MsgAdapter(Context ctx, List<MessageListResult> messages) {
        mContext = ctx;
        list = messages;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessageListResult getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        MessageListResult msg = list.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // recycled views keep their click listener, so the current position travels in the tag
        holder.deleteBt.setTag(position);
        // The icon loads asynchronously; if loading fails, message1 is shown.
        Picasso.with(mContext)
                .load(msg.image)
                .error(R.drawable.message1)
                .into(holder.sSysIcon);
        holder.sTitle.setText(msg.title);
        holder.sContent.setText(msg.description);
        holder.sTime.setText(msg.createDateTime);
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);
        viewHolder.deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the msgType sent is that of the message the row shows
                // now.
                int current = (Integer) view.getTag();
                // postSticky keeps the event on the bus, so a subscriber that registers after the
                // post still receives it.
                EventBus.getDefault().postSticky(new EventWrapper<>(
                        list.get(current).msgType,
                        MainMessageFragment.class,
                        DELETE_ALL_MESSAGE));
            }
        });
        return v;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    public class ViewHolder {
        @ViewInject(R.id.title)
        public TextView sTitle;
        @ViewInject(R.id.content)
        public TextView sContent;
        @ViewInject(R.id.sys_icon)
        public ImageView sSysIcon;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.remove)
        public TextView deleteBt;

        public ViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }
    }
}
