/*
 * Shows GroupProperties as a single-choice list of radio buttons, with the chosen row held as one
 * index, mCurrentPos. getView checks only the row at that index. The radio's checked-change
 * handler moves the index and redraws, so the previous choice clears. getSelectedPro reads the
 * item at the index.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mitezo.entity.GroupProperties;
import com.mitezo.serviceprovider.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupProAdapter extends BaseAdapter {
    private List<GroupProperties> mPros;
    private int mCurrentPos = 0;

    public GroupProAdapter(List<GroupProperties> pros) {
        this.mPros = pros;
    }

    public void update(List<GroupProperties> pros) {
        this.mPros = pros;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list object held here, which is the one passed to the constructor or to
        // update, and resets the choice to row 0.
        this.mPros.clear();
        mCurrentPos = 0;
        notifyDataSetChanged();
    }

    public GroupProperties getSelectedPro() {
        // Needs a list with more than mCurrentPos items; on an empty list get throws.
        return getItem(mCurrentPos);
    }

    public void setCurrentPosition(int position) {
        // Only stores the index; the radios change on the next redraw.
        this.mCurrentPos = position;
    }

    @Override
    public int getCount() {
        return mPros.size();
    }

    @Override
    public GroupProperties getItem(int position) {
        return mPros.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        GroupProperties pro = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_pro, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag goes first because setChecked below can fire checkChange, which reads it.
        viewHolder.setTag(position);
        viewHolder.sCheck.setText(pro.propertyName);
        viewHolder.sCheck.setChecked(mCurrentPos == position);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.check)
        public RadioButton sCheck;

        public ViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }

        public void setTag(int position) {
            sCheck.setTag(position);
        }

        @Event(value = R.id.check, type = CompoundButton.OnCheckedChangeListener.class)
        private void checkChange(CompoundButton view, boolean checked) {
            int position = (Integer) view.getTag();
            if (checked) {
                mCurrentPos = position;
            }
            // Redraws after both checks and unchecks; an uncheck leaves mCurrentPos as it was.
            GroupProAdapter.this.notifyDataSetChanged();
        }
    }
}
