/*
 * Adapts a list of ContentIndex entries into rows that show a drawable icon, an optional title and
 * a count badge. getView reuses convertView when one is given and keeps a ViewHolder in its tag;
 * getCount and getItem read the list set by the constructor or update directly.
 */
package com.mitezo.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitezo.entity.ContentIndex;
import com.mitezo.serviceprovider.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ContentAdapter extends BaseAdapter {

    private List<ContentIndex> mContents;

    public ContentAdapter(List<ContentIndex> contents) {
        mContents = contents;
    }

    /**
     * Keeps the caller's list reference, so clear() later empties that same list.
     */
    public void update(List<ContentIndex> contents) {
        this.mContents = contents;
        notifyDataSetChanged();
    }

    public void clear() {
        mContents.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public ContentIndex getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentIndex content = getItem(position);
        String title = content.contentInfo.contentName;
        int icon = content.contentInfo.drawableId;
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (position == getCount() - 1) {
            vh.sIndicateContainer.setVisibility(View.GONE);
        } else {
            vh.sIndicateContainer.setVisibility(View.VISIBLE);
        }

        // drawableId is a resource id; the application context ties the load to the app's
        // lifecycle rather than to one screen.
        Glide.with(parent.getContext().getApplicationContext())
                .load(icon)
                .into(vh.sIcon);
        // An empty or null title hides the title view instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            vh.sTitle.setVisibility(View.GONE);
        } else {
            vh.sTitle.setVisibility(View.VISIBLE);
            vh.sTitle.setText(title);
        }

        // A zero count hides the badge container; any other value, negative included, is shown as
        // text, e.g. 5 becomes "5".
        if (content.count == 0) {
            vh.sIndicateContainer.setVisibility(View.GONE);
        } else {
            vh.sIndicateContainer.setVisibility(View.VISIBLE);
            vh.sIndicator.setText(content.count + "");
        }
        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.indicate_container)
        public ViewGroup sIndicateContainer;

        @ViewInject(R.id.indicator)
        public TextView sIndicator;

        @ViewInject(R.id.icon)
        public ImageView sIcon;

        @ViewInject(R.id.title)
        public TextView sTitle;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
