/*
 * Shows ContentIndex names in a grid and lets callers add or remove entries, while
 * getContentTypeIndex turns the current order into a comma-separated list of content types. Every
 * method works on the one list reference taken from the constructor or update.
 */
package com.mitezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.entity.ContentIndex;
import com.mitezo.serviceprovider.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ContentGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ContentIndex> mContents;

    public ContentGridAdapter(Context context, List<ContentIndex> contents) {
        mInflater = LayoutInflater.from(context);
        mContents = contents;
    }

    public void update(List<ContentIndex> contents) {
        mContents = contents;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list, so the caller's list changes too.
     */
    public void addItem(ContentIndex content) {
        mContents.add(content);
        notifyDataSetChanged();
    }

    public void removeItem(ContentIndex content) {
        // List.remove compares with equals and drops only the first match; an absent entry changes
        // nothing but still triggers a redraw.
        mContents.remove(content);
        notifyDataSetChanged();
    }

    /**
     * Joins each entry's contentType in list order with commas and no trailing comma, e.g. types
     * 3, 5, 7 give "3,5,7"; an empty list gives an empty string.
     */
    public String getContentTypeIndex() {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < mContents.size(); i++) {
            if (i == mContents.size() - 1) {
                sb.append(mContents.get(i).contentInfo.contentType + "");
            } else {
                sb.append(mContents.get(i).contentInfo.contentType + "" + ",");
            }
        }
        return sb.toString();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentIndex content = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            // A row and its ViewHolder are created only when no recycled view is passed; otherwise
            // the holder comes back from the tag.
            convertView = mInflater.inflate(R.layout.item_content_grid, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.sContentName.setText(content.contentInfo.contentName);
        return convertView;
    }

    public class ViewHolder {

        @ViewInject(R.id.content_name)
        public TextView sContentName;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
