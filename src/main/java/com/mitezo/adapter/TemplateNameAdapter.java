/*
 * Lists template names as a single-choice list, with mCurrentSelectedPosition holding the chosen
 * row or -1. getView records each row's name and indicator views in two SparseArrays keyed by
 * position, and shows the selected state and indicator only for the chosen row. A click on a
 * different name clears the old row's views through those arrays, stores the new position, redraws
 * and posts the chosen TemplateName to AddContentContentFragment over EventBus.
 */
package com.mitezo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitezo.entity.TemplateName;
import com.mitezo.fragments.AddContentContentFragment;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TemplateNameAdapter extends BaseAdapter {

    private List<TemplateName> mNames;
    /**
     * -1 until the first click; update does not reset it.
     */
    private int mCurrentSelectedPosition = -1;
    /**
     * Views last bound to each position; a recycled view is stored again under its new position,
     * and entries are only overwritten, never removed.
     */
    private SparseArray<View> mTypeNames;
    private SparseArray<View> mIndicators;

    public TemplateNameAdapter(List<TemplateName> names){
        mNames = names;
        mTypeNames = new SparseArray<>();
        mIndicators = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    public void update(List<TemplateName> names){
        mNames = names;
        notifyDataSetChanged();
    }

    @Override
    public TemplateName getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateName name = getItem(position);
        ViewHolder vh;

        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        // The tag is how checkClick learns which position was tapped.
        vh.sTypeName.setTag(position);
        mTypeNames.put(position, vh.sTypeName);
        mIndicators.put(position, vh.sIndicator);
        vh.sTypeName.setText(name.templateName);
        // Selected state and indicator are both set on every bind, because recycled rows may carry
        // another row's state.
        if(position == mCurrentSelectedPosition){
            vh.sTypeName.setSelected(true);
            vh.sIndicator.setVisibility(View.VISIBLE);
        }else {
            vh.sTypeName.setSelected(false);
            vh.sIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder{
        @ViewInject(R.id.type_name)
        public TextView sTypeName;

        @ViewInject(R.id.choice_indicator)
        public ImageView sIndicator;

        public ViewHolder(View view){
            x.view().inject(this, view);
        }

        @Event(R.id.type_name)
        private void checkClick(View v){
            int position = (int) v.getTag();
            if(position != mCurrentSelectedPosition) {
                // clear the previously selected row before selecting the new one
                if(mCurrentSelectedPosition != -1){
                    // Uses the views that getView last stored under the old position.
                    mTypeNames.get(mCurrentSelectedPosition).setSelected(false);
                    mIndicators.get(mCurrentSelectedPosition).setVisibility(View.GONE);
                }
                mCurrentSelectedPosition = position;
                // Redraws the visible rows so the new row picks up its selected state and
                // indicator.
                notifyDataSetChanged();
                TemplateName name = getItem(position);
                // Posted after the redraw request, with the TemplateName itself as payload.
                EventBus.getDefault().post(new EventWrapper(name, AddContentContentFragment.class, AddContentContentFragment.REQUEST_NAME_SELECT));
            }
        }
    }
}
