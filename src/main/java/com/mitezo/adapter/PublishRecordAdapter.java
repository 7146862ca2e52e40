/*
 * Flattens a list of PublishRecord entries, each holding several news items, into one scrolling
 * list of news rows. init walks every record and appends its news in order. For the first news
 * item of each record, it copies the record's send time, sender and content type onto that item
 * and remembers the item's flat index in mFirstItems. getView shows a header block only on those
 * remembered rows. The detail button hands the chosen item to ContentDetailActivity as a sticky
 * EventBus event and starts that activity.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.PublishRecord;
import com.mitezo.serviceprovider.ContentDetailActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PublishRecordAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PublishRecord> mRecords;
    /**
     * Flat indexes in mAllNews where a record's first news item sits; only rows at these indexes
     * get the header block.
     */
    private List<Integer> mFirstItems;
    /**
     * One entry per news item across all records, in record order; the list shows this, not
     * mRecords.
     */
    private List<PublishRecord.NewsContent> mAllNews;

    public PublishRecordAdapter(Context context, List<PublishRecord> records) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // init reads the mRecords field rather than its argument, so the field must be set first.
        mRecords = records;
        init(mRecords);
    }


    public void update(List<PublishRecord> records) {
        mRecords = records;
        init(mRecords);
        notifyDataSetChanged();
    }


    /**
     * Empties the flattened news list, so getCount drops to 0 and the list shows no rows until
     * update rebuilds it.
     */
    public void clear() {
        if (mAllNews != null) {
            mAllNews.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * mAllNews and mFirstItems are rebuilt from the whole record list on each call.
     */
    private void init(List<PublishRecord> records) {
        mFirstItems = new ArrayList<>();
        if (mAllNews == null) {
            mAllNews = new ArrayList<>();
        } else {
            mAllNews.clear();
        }

        // Example: records with 2 and 3 news items give five rows in mAllNews and mFirstItems [0,
        // 2]. A record with no news adds no row and no header.
        for (int i = 0; i < mRecords.size(); i++) {
            PublishRecord record = mRecords.get(i);
            List<PublishRecord.NewsContent> news = mRecords.get(i).massContent.news;
            for (int j = 0; j < news.size(); j++) {
                PublishRecord.NewsContent newsContent = news.get(j);
                if (j == 0) {
                    // The header data is written onto the news object itself, which is the same
                    // object held in the record's news list.
                    mFirstItems.add(mAllNews.size());
                    // 记录发布人,发布时间,发布内容类型
                    newsContent.createDateTime = record.createDateTime;
                    newsContent.sendName = record.sendName;
                    newsContent.type = record.massContent.type;
                }
                mAllNews.add(newsContent);
            }
        }
    }

    @Override
    public int getCount() {
        return mAllNews.size();
    }

    @Override
    public PublishRecord.NewsContent getItem(int position) {
        return mAllNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        PublishRecord.NewsContent news = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_publish_record, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The row index is stored on the detail button on every bind, so the listener created once
        // per holder finds the item for the row the view now shows.
        vh.sDetail.setTag(position);
        // contains is a linear scan of mFirstItems, run for each bound row.
        if (mFirstItems.contains(position)) {
            vh.sHeaderInfo.setVisibility(View.VISIBLE);
            vh.sTime.setText(news.createDateTime);
            vh.sSendName.setText("发布人：" + news.sendName);
            // The type label is taken from news.newsType through ContentBaseInfo.
            ContentBaseInfo contentInfo = new ContentBaseInfo(news.newsType);
            vh.sType.setText(contentInfo.contentName);
        } else {
            vh.sHeaderInfo.setVisibility(View.GONE);
        }

        Glide.with(mContext).load(news.pictureUrl)
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar).into(vh.sAvatar);
        vh.sAuthor.setText("作者：" + news.author);
        vh.sDes.setText(news.title);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.header_info)
        public ViewGroup sHeaderInfo;
        @ViewInject(R.id.time)
        public TextView sTime;
        @ViewInject(R.id.send_name)
        public TextView sSendName;
        @ViewInject(R.id.type)
        public TextView sType;
        @ViewInject(R.id.avatar)
        public ImageView sAvatar;
        @ViewInject(R.id.author)
        public TextView sAuthor;
        @ViewInject(R.id.detail)
        public Button sDetail;
        @ViewInject(R.id.des)
        public TextView sDes;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
            sDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    PublishRecord.NewsContent newsContent = getItem(position);
                    // Posted sticky so EventBus keeps the event and can deliver it to
                    // ContentDetailActivity after it starts and registers; the activity class and
                    // request code travel inside the wrapper.
                    EventBus.getDefault().postSticky(new EventWrapper(newsContent, ContentDetailActivity.class, ContentDetailActivity.REQUEST_PUBLISH_RECORD));
                    Intent intent = new Intent(mContext, ContentDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }

    }
}
