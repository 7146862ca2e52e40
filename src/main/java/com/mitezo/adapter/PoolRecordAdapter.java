/*
 * Shows the contents of several PoolRecords as one flat, selectable list. init calls each record's
 * init and appends its content to mContents. Rows whose isFirst is set also show their record's
 * header, with a formatted time and the content type. Tapping a row toggles its entry in
 * mSelectedRecords, keyed by flat position, and redraws; update rebuilds the list and keeps only
 * the selections that still match. The selection can be read back flat or grouped by record, and
 * the detail button hands one content to ContentDetailActivity through a sticky event.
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
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.PoolRecord;
import com.mitezo.serviceprovider.ContentDetailActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PoolRecordAdapter extends BaseAdapter {
    /**
     * The keys are positions in mContents, so they are only valid for the flattening they were
     * made on.
     */
    private SparseArray<PoolRecord.PoolContent> mSelectedRecords;
    private List<PoolRecord.PoolContent> mContents;
    private Context mContext;

    public PoolRecordAdapter(Context context, List<PoolRecord> poolRecords) {
        this.mContext = context;
        this.mSelectedRecords = new SparseArray<>();
        init(poolRecords);
    }

    /**
     * Rebuilds the flattened list. A selection is kept only where the same content of the same
     * record lands at its position again; the others are dropped.
     */
    public void update(List<PoolRecord> poolRecords) {
        init(poolRecords);
        // Walks the keys backwards since removeAt shifts the rest. A selection survives only if
        // both the content id and its poolRecord equal those at its old position. Example: key 3
        // stays if row 3 of the new list is the same content of the same record, and is dropped if
        // the list now has 3 rows or fewer.
        for (int i = mSelectedRecords.size() - 1; i >= 0; i--) {
            int position = mSelectedRecords.keyAt(i);
            PoolRecord.PoolContent selected = mSelectedRecords.valueAt(i);
            if (position < getCount() && getItem(position).id.equals(selected.id)
                    && getItem(position).poolRecord.equals(selected.poolRecord)) {
                mSelectedRecords.setValueAt(i, getItem(position));
            } else {
                mSelectedRecords.removeAt(i);
            }
        }
        notifyDataSetChanged();
    }

    public Map<PoolRecord, List<PoolRecord.PoolContent>> getSelectedContentMap() {
        // The LinkedHashMap keeps records in the order their first selected content appears, since
        // keys are visited in ascending position. Example: selections at rows 0 and 1 from record
        // A and at row 4 from record B give {A: [row 0, row 1], B: [row 4]}.
        Map<PoolRecord, List<PoolRecord.PoolContent>> res = new LinkedHashMap<>();
        for (int i = 0; i < mSelectedRecords.size(); i++) {
            PoolRecord.PoolContent p = mSelectedRecords.valueAt(i);
            List<PoolRecord.PoolContent> l;
            if (res.containsKey(p.poolRecord)) {
                l = res.get(p.poolRecord);
            } else {
                l = new ArrayList<>();
            }
            l.add(p);
            res.put(p.poolRecord, l);
        }
        return res;
    }

    public List<PoolRecord.PoolContent> getSelectedContent() {
        // Holds the same contents as the map's lists, but flat and in position order.
        List<PoolRecord.PoolContent> res = new ArrayList<>();
        for (int i = 0; i < mSelectedRecords.size(); i++) {
            PoolRecord.PoolContent content = mSelectedRecords.valueAt(i);
            res.add(content);
        }
        return res;
    }


    private void init(List<PoolRecord> poolRecords) {
        // Created on the first call and reused afterwards; each call replaces its whole content.
        if (mContents == null) {
            mContents = new LinkedList<>();
        } else {
            mContents.clear();
        }
        for (PoolRecord record : poolRecords) {
            // Each record's init runs before its content is copied, and contents are added in
            // record order, then in content order.
            record.init();
            mContents.addAll(record.content);
        }
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public PoolRecord.PoolContent getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        PoolRecord.PoolContent record = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pool_record, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both the row area and the detail button get this position, because recycled holders keep
        // the listeners set in their constructor.
        viewHolder.setTag(position);
        viewHolder.sCheck.setChecked(mSelectedRecords.indexOfKey(position) >= 0);
        // Only a record's first content shows the header, so each record's rows carry one time and
        // type line.
        if (record.isFirst) {
            viewHolder.sHeaderInfo.setVisibility(View.VISIBLE);
            String time = formatTime(record.poolRecord.createDateTime);
            viewHolder.sTime.setText("选择时间：" + time);
            ContentBaseInfo contentInfo = new ContentBaseInfo(record.poolRecord.contentType);
            viewHolder.sType.setText(contentInfo.contentName);
        } else {
            viewHolder.sHeaderInfo.setVisibility(View.GONE);
        }
        // Glide is given the application context here; default_avatar is shown while the picture
        // loads and if it fails.
        Glide.with(mContext.getApplicationContext())
                .load(record.pictureUrl)
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .into(viewHolder.sAvatar);
        viewHolder.sDes.setText(record.title);
        viewHolder.sAuthor.setText("作者：" + record.author);
        return convertView;
    }

    private String formatTime(String time) {
        String res = "";
        try {
            // Drops the seconds; any parse failure leaves the time empty instead of failing the
            // row.
            res = DateUtil.convert(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        } catch (Exception ignore) {
        }
        return res;
    }

    public class ViewHolder {
        @ViewInject(R.id.container)
        public ViewGroup sContainer;
        @ViewInject(R.id.header_info)
        public ViewGroup sHeaderInfo;
        @ViewInject(R.id.send_name)
        public TextView sSendName;
        @ViewInject(R.id.type)
        public TextView sType;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.check)
        public CheckBox sCheck;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.des)
        public TextView sDes;
        @ViewInject(R.id.author)
        public TextView sAuthor;
        @ViewInject(R.id.detail)
        public Button sDetail;

        public ViewHolder(View itemView) {
            x.view().inject(this, itemView);
            sContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    PoolRecord.PoolContent content = getItem(position);
                    // The box still shows the state set in getView. If it is checked, the row is
                    // selected and is now removed; otherwise it is added. notifyDataSetChanged
                    // then redraws the box from the map.
                    if (sCheck.isChecked()) {
                        mSelectedRecords.remove(position);
                    } else {
                        mSelectedRecords.put(position, content);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public void setTag(int position) {
            sContainer.setTag(position);
            sDetail.setTag(position);
        }

        @Event(R.id.detail)
        private void detailClick(View v) {
            int position = (int) v.getTag();
            PoolRecord.PoolContent poolContent = getItem(position);
            // The content is posted as a sticky event before the activity starts, so it stays on
            // the bus for a subscriber that registers afterwards.
            EventBus.getDefault().postSticky(new EventWrapper<PoolRecord.PoolContent>(poolContent,
                    ContentDetailActivity.class,
                    ContentDetailActivity.REQUEST_POOL_CONTENT));
            Intent intent = new Intent(mContext, ContentDetailActivity.class);
            mContext.startActivity(intent);
        }
    }
}
