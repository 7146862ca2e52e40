/*
 * Shows ContentIndex names as a plain list, with add and remove working on the same list reference
 * taken from the constructor or update. getView reuses convertView and keeps a ViewHolder in its
 * tag.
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

public class ContentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ContentIndex> mContents;

    public ContentListAdapter(Context context, List<ContentIndex> contents) {
        mInflater = LayoutInflater.from(context);
        mContents = contents;
    }

    public void update(List<ContentIndex> contents) {
        mContents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    /**
     * Removes the first entry equal to content from the held list, which is also the caller's
     * list; nothing is removed if the entry is absent, but the view still redraws.
     */
    public void removeItem(ContentIndex content) {
        mContents.remove(content);
        notifyDataSetChanged();
    }

    public void addItem(ContentIndex content) {
        // Appends to the held list, so the caller's list grows too.
        mContents.add(content);
        notifyDataSetChanged();
    }

    @Override
    public ContentIndex getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentIndex content = getItem(position);
        ViewHolder vh;
        // A row and its ViewHolder are created only when no recycled view is passed; otherwise the
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_content_list, parent, false);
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
