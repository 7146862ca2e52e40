/*
 * Backs a list of contents that the user can tick for sending, and shows each row's author, time,
 * title and visibility label. Ticks live in a SparseArray keyed by list position. getView reads it
 * to set each checkbox, and the row-container click listener writes to it. The preview button
 * posts the row's content as a sticky EventBus event and then opens ContentDetailActivity.
 * getSelectContents hands the ticked items to the caller.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.IContent;
import com.mitezo.serviceprovider.ContentDetailActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ContentUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SendContentAdapter extends BaseAdapter {

    /**
     * Ticked contents keyed by row position. A row is ticked exactly when its position is a key,
     * so these keys must stay in step with the positions in mContents.
     */
    private SparseArray<IContent> mSelectedMsgs;
    private Context mContext;
    private List<IContent> mContents;

    public SendContentAdapter(Context context, List<IContent> contents) {
        super();
        mContext = context;
        mContents = contents;
        mSelectedMsgs = new SparseArray<IContent>();
        mContext = context;
    }

    /**
     * Replaces the backing list by reference. A tick stays only where the same content is back at
     * its position.
     */
    public void update(List<IContent> list) {
        this.mContents = list;
        ContentUtils.keepSameTicks(mSelectedMsgs, mContents);
        notifyDataSetChanged();
    }

    /**
     * 获取已选择的Message
     */
    public List<IContent> getSelectContents() {
        // SparseArray keeps its keys sorted, so the result follows ascending position, not tap
        // order. For example, tapping row 5 and then row 2 returns [item 2, item 5].
        List<IContent> contents = new ArrayList<IContent>();
        for (int i = 0; i < mSelectedMsgs.size(); i++) {
            contents.add(mSelectedMsgs.valueAt(i));
        }
        return contents;
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public IContent getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IContent content = getItem(position);
        ViewHolder holder;
        // A holder is built only for a newly inflated row. Recycled rows reuse the holder stored
        // in their tag, along with the listeners it registered.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_send_content, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The checkbox is set on every bind because a recycled row still shows the tick state of
        // the position it displayed before.
        if (mSelectedMsgs.indexOfKey(position) < 0) {
            holder.sCheck.setChecked(false);
        } else {
            holder.sCheck.setChecked(true);
        }

        // The listeners are created once per row view, so the current position travels in the tags
        // and is read back when a click happens.
        holder.sContainer.setTag(position);
        holder.sCheck.setTag(position);
        holder.sPreview.setTag(position);
        holder.sPreview.setTag(position);

        holder.sName.setText(content.getAuthor());
        holder.sTime.setText(formatTime(content.getTime()));
        holder.sContent.setText(content.getTitle());
        // Only the exact value "1" gets the "show" label. Any other value gets the "don't show"
        // label.
        if(content.getWxShow().equals("1")) {
            holder.sIsWxShow.setText("显     示");
        } else {
            holder.sIsWxShow.setText("不显示");
        }

        // Glide loads with the application context, and the default avatar serves both as the
        // placeholder and as the error image.
        Glide.with(mContext.getApplicationContext()).load(content.getHeadImage())
                .error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar)
                .into(holder.sAvatar);


        return convertView;
    }

    /**
     * Drops the seconds by converting from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm" through
     * DateUtil.convert.
     */
    private String formatTime(String string) {
        try {
            string = DateUtil.convert(string, "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            // keep the original text if it cannot be converted
        }
        return string;
    }

    public class ViewHolder {
        @ViewInject(R.id.container)
        public ViewGroup sContainer;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.name)
        public TextView sName;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.content)
        public TextView sContent;
        @ViewInject(R.id.preview)
        public Button sPreview;
        @ViewInject(R.id.check)
        public CheckBox sCheck;
        @ViewInject(R.id.show_public)
        public TextView sIsWxShow;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);

            // The listener reads the checkbox's current state to choose between remove and put. It
            // then calls notifyDataSetChanged, so getView redraws the checkbox from mSelectedMsgs.
            sContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    IContent content = getItem(position);
                    if (sCheck.isChecked()) {
                        mSelectedMsgs.remove(position);
                    } else {
                        mSelectedMsgs.put(position, content);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The sticky post happens before startActivity, and EventBus keeps a sticky event until it
         * is replaced or removed. The content is therefore still available after the named
         * activity starts.
         */
        @Event(value = {R.id.preview})
        private void detailClick(final View v) {
            int position = (Integer) v.getTag();
            IContent content = getItem(position);
            EventWrapper<IContent> event = new EventWrapper<IContent>(content,
                    ContentDetailActivity.class,
                    ContentDetailActivity.REQUEST_CONTENT);
            EventBus.getDefault().postSticky(event);

            Intent i = new Intent(mContext, ContentDetailActivity.class);
            mContext.startActivity(i);
        }
    }

}
