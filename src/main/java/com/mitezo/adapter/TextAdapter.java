/*
 * Shows a list of TextBase as rows of item_text with the name, recycling rows through a ViewHolder
 * kept in the view's tag. The list is given once in the constructor, with no method here to
 * replace it. The item id is the position.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.entity.TextBase;
import com.mitezo.serviceprovider.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Plain list of names (TextBase.name). Taps are handled by the list's item click listener.
 */
public class TextAdapter extends BaseAdapter {
    /**
     * Held by reference and must not be null, since getCount calls size on it.
     */
    private List<TextBase> mTexts;

    public TextAdapter(List<TextBase> texts) {
        mTexts = texts;
    }

    @Override
    public int getCount() {
        return mTexts.size();
    }

    @Override
    public TextBase getItem(int position) {
        return mTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated only when none is offered for reuse; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.sName.setText(getItem(position).name);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.name)
        public TextView sName;

        public ViewHolder(View convertView) {
            // xUtils fills sName from R.id.name in this row.
            x.view().inject(this, convertView);
        }
    }
}
