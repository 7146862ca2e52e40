package com.mitezo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitezo.entity.TemplateType;
import com.mitezo.serviceprovider.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * List adapter for template types that highlights at most one row, the one at
 * mCurrentSelectedPosition.
 */
public class TemplateTypeAdapter extends BaseAdapter {

	private List<TemplateType> mTypes;
	private SparseArray<View> mTypeNames;
	private SparseArray<View> mIndicators;
	private SparseArray<View> mConvertViews;

	public TemplateTypeAdapter(List<TemplateType> data) {
		mTypes = data;
		mTypeNames = new SparseArray<>();
		mIndicators = new SparseArray<>();
		mConvertViews = new SparseArray<>();
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	/**
	 * Swaps the list reference only; views still cached per position in mConvertViews stay and
	 * are reused.
	 */
	public void update(List<TemplateType> data) {
		mTypes = data;
		notifyDataSetChanged();
	}

	@Override
	public TemplateType getItem(int pos) {
		return mTypes.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids equal positions, so they do not follow an item when update changes the list.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TemplateType type = getItem(pos);
		ViewHolder vh;
		if (convertView == null) {
			// A position gets its cached view back until the list recycles that view for another
			// row; then it gets a new one.
			if (mConvertViews.indexOfKey(pos) < 0) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_template, parent, false);
				mConvertViews.put(pos, convertView);
			} else {
				convertView = mConvertViews.get(pos);
			}
			// A new holder is built even for a cached view, replacing its earlier tag.
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// The view is bound again here, so its old position must not hand it out any more.
			mConvertViews.remove((int) vh.sTypeName.getTag());
		}
		vh.sTypeName.setTag(pos);
		mTypeNames.put(pos, vh.sTypeName);
		mIndicators.put(pos, vh.sIndicator);
		vh.sTypeName.setText(type.typeName);
		// Both branches must run on every bind because a reused view keeps its previous selected
		// state and visibility.
		if (pos == mCurrentSelectedPosition) {
			vh.sTypeName.setSelected(true);
			vh.sIndicator.setVisibility(View.VISIBLE);
		} else {
			vh.sTypeName.setSelected(false);
			vh.sIndicator.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int mCurrentSelectedPosition = -1;

	public class ViewHolder {

		public ViewHolder(View convertView) {
			x.view().inject(this, convertView);
		}

		@ViewInject(R.id.choice_indicator)
		public ImageView sIndicator;
		@ViewInject(R.id.type_name)
		public TextView sTypeName;
	}

	public int getmCurrentSelectedPosition() {
		return mCurrentSelectedPosition;
	}

	/**
	 * Does not call notifyDataSetChanged, so visible rows keep their old highlight until the list
	 * rebinds.
	 */
	public void setmCurrentSelectedPosition(int mCurrentSelectedPosition) {
		this.mCurrentSelectedPosition = mCurrentSelectedPosition;
	}

}
