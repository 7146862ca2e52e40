/*
 * Backs a single-choice list of TextBase items, each row a radio button plus an indicator view.
 * The chosen row is tracked only as an index, mCurrentPosition, and getView checks the matching
 * row, shows its indicator and clears the others. A tap on a row's radio button stores that row as
 * the selection and posts the tapped item on the default EventBus under TAG_SELECT_TEXT. The
 * checked-change handler, bound through xUtils injection, also moves the selection and redraws the
 * list.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.mitezo.entity.TextBase;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PopupTextAdapter extends BaseAdapter {
    public static final String TAG_SELECT_TEXT = "select_text";
    private List<TextBase> mTexts;
    /**
     * Index into mTexts of the selected row; update resets it to 0, the first item.
     */
    private int mCurrentPosition = 0;

    public PopupTextAdapter(List<TextBase> texts) {
        mTexts = texts;
    }

    public void update(List<TextBase> texts) {
        mTexts = texts;
        mCurrentPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * With an empty list, get(0) throws IndexOutOfBoundsException, so call this only while mTexts
     * has items.
     */
    public TextBase getSelectedCate() {
        return getItem(mCurrentPosition);
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        TextBase text = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_member, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The position must be stored on the views before setSelected, because setChecked can fire
        // checkChange, which reads this tag.
        vh.setTag(position);
        vh.sName.setText(text.name);
        vh.setSelected(position == mCurrentPosition);
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.name)
        public RadioButton sName;
        @ViewInject(R.id.indicator)
        public View sIndicator;

        public ViewHolder(View convertView) {
            // Injection also wires checkChange, through its @Event annotation, as the radio
            // button's checked-change listener.
            x.view().inject(this, convertView);
            sName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row index comes from the tag set on every bind in getView, so a recycled
                    // view reports the row it shows now.
                    int position = (Integer) v.getTag();
                    TextBase text = getItem(position);
                    mCurrentPosition = position;
                    EventBus.getDefault().post(new EventWrapper(text, TAG_SELECT_TEXT));
                }
            });
        }

        public void setTag(int position) {
            sName.setTag(position);
            sIndicator.setTag(position);
        }

        public void setSelected(boolean isSelected) {
            if (isSelected) {
                sIndicator.setVisibility(View.VISIBLE);
                sName.setChecked(true);
            } else {
                sIndicator.setVisibility(View.INVISIBLE);
                sName.setChecked(false);
            }
        }

        @Event(value = R.id.name, type = CompoundButton.OnCheckedChangeListener.class)
        private void checkChange(CompoundButton buttonView, boolean isChecked) {
            // Only a newly checked button moves the selection, but the list is redrawn either way
            // so every row's check and indicator follow mCurrentPosition.
            int position = (Integer) buttonView.getTag();
            if (isChecked) {
                mCurrentPosition = position;
            }
            notifyDataSetChanged();
        }
    }
}
