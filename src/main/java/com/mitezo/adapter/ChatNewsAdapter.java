/*
 * Lists the news entries of one ChatMsg inside a chat row and opens an entry's url in
 * WebViewActivity when its row is tapped. The first entry uses a large layout, view type 0, and
 * each later entry uses a normal layout, view type 1. getView inflates or reuses the matching
 * holder, sets the title, loads the image through Glide and sets the click listener.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.ChatMsg;
import com.mitezo.serviceprovider.R;
import com.mitezo.serviceprovider.WebViewActivity;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChatNewsAdapter extends BaseAdapter {
    /**
     * The message's own mNews list, held by reference; a null list makes getCount throw
     * NullPointerException.
     */
    private List<ChatMsg.NewsInfo> mNews;

    private Context mContext;
    private LayoutInflater mInflater;

    public ChatNewsAdapter(Context context, ChatMsg news) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mNews = news.mNews;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public ChatMsg.NewsInfo getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position 0 is type 0 and every other position is type 1, which stays within the two types
     * declared by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FirstViewHolder firstViewHolder = null;
        NormalViewHolder normalViewHolder = null;
        int type = getItemViewType(position);
        final ChatMsg.NewsInfo news = getItem(position);

        if (null == view) {
            switch (type) {
                case 0:
                    view = mInflater.inflate(R.layout.item_chat_news_first, viewGroup, false);
                    firstViewHolder = new FirstViewHolder(view);
                    view.setTag(firstViewHolder);
                    break;
                case 1:
                    view = mInflater.inflate(R.layout.item_chat_news_normal, viewGroup, false);
                    normalViewHolder = new NormalViewHolder(view);
                    view.setTag(normalViewHolder);
                    break;
            }
        } else {
            // A recycled view always comes from the same view type, so its tag holds the holder
            // class that is cast here.
            switch (type) {
                case 0:
                    firstViewHolder = (FirstViewHolder) view.getTag();
                    break;
                case 1:
                    normalViewHolder = (NormalViewHolder) view.getTag();
                    break;
            }
        }

        switch (type) {
            // The first item's image is loaded without asBitmap or centerCrop, unlike normal
            // items; both kinds show tmp_no_content while loading and on error.
            case 0:
                firstViewHolder.sTitle.setText(news.title);
                Glide.with(mContext.getApplicationContext())
                        .load(news.imgUrl)
                        .error(R.drawable.tmp_no_content)
                        .placeholder(R.drawable.tmp_no_content)
                        .into(firstViewHolder.sImg);
                break;
            case 1:
                normalViewHolder.sTitle.setText(news.title);
                Glide.with(mContext.getApplicationContext())
                        .load(news.imgUrl)
                        .asBitmap()
                        .centerCrop()
                        .error(R.drawable.tmp_no_content)
                        .placeholder(R.drawable.tmp_no_content)
                        .into(normalViewHolder.sImg);

                break;
        }
        // The listener is replaced on each bind so that a recycled row opens the url of the item
        // it now shows; news is final so the anonymous class can capture it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The url is passed as a string extra under the key url.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", news.url);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    public class FirstViewHolder {
        @ViewInject(R.id.title)
        public TextView sTitle;
        @ViewInject(R.id.img)
        public ImageView sImg;

        public FirstViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public class NormalViewHolder {
        @ViewInject(R.id.title)
        public TextView sTitle;
        @ViewInject(R.id.img)
        public ImageView sImg;

        public NormalViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

}
