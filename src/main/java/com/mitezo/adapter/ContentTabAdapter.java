/*
 * Shows check-box rows whose data and per-row setup come from a ContentAdapterListener; without a
 * listener it shows 10 rows with null items. Each bind tags the box and the detail button with the
 * position and restores the box from a position-keyed map. After that, the listener fills the row.
 * Checking a box stores that position's getItem() value in the map, which getSelectedItem() reads
 * back. The detail button hands the item to the listener.
 */
package com.mitezo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mitezo.serviceprovider.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ContentTabAdapter extends BaseAdapter {
    private ContentAdapterListener mListener;
    private SparseArray<Object> mSelectedServices;

    public ContentTabAdapter() {
        mSelectedServices = new SparseArray<>();
    }
    public ContentTabAdapter(ContentAdapterListener listener) {
        mListener = listener;
        mSelectedServices = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // Without a listener the list still has 10 rows, each with a null item and id 0.
        return mListener != null ? mListener.getCount() : 10;
    }

    @Override
    public Object getItem(int position) {
                return mListener != null ? mListener.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
                return mListener != null ? mListener.getItemId(position) : 0;
    }

    /**
     * 初始化View
     * @param parent
     * 列表的父容器
     * @return
     * 该行的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 用VierHolder初始化View
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_tab, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // 给点唯一标记，以便事件响应函数能够获得
        vh.sServiceName.setTag(position);
        // The tag must be set before setChecked below, because setChecked fires checkChangeClick,
        // which reads the tag. With a stale tag, a recycled row would change the entry for its old
        // position.
        vh.sSeeDetail.setTag(position);

        // 恢复复选框的选择状态
        if (mSelectedServices.indexOfKey(position) < 0) vh.sServiceName.setChecked(false);
        else vh.sServiceName.setChecked(true);

        // 使用外部Adapter来设定初始化
        if (mListener != null) mListener.initView(position, vh);

        //返回生成的View
        return convertView;
    }

    /**
     * 获取选中的内容
     * @return
     * 选中项的列表
     */
    public List<Object> getSelectedItem() {
        List<Object> objs = new ArrayList<>();
        // Values come back in ascending position order, and they are null when no listener
        // supplies items.
        for (int i = 0; i < mSelectedServices.size(); ++i) {
            objs.add(mSelectedServices.valueAt(i));
        }
        return objs;
    }

    /**
     * Supplies the rows: the adapter forwards its count, item and id calls here. It calls initView
     * after restoring each row's box and calls seeDetail from the detail button.
     */
    public interface ContentAdapterListener {
        int getCount();
        Object getItem(int position);
        long getItemId(int position);

        /**
         * 初始化内容
         * @param position
         * 用来指定哪一行数据
         * @param vh
         * 用来初始化的参考数据
         */
        void initView(int position, ContentTabAdapter.ViewHolder vh);

        /**
         * 查看详细的内容
         * @param object
         * 代表哪一个
         */
        void seeDetail(Object object);
    }

    /**
     * ViewHolder是扩展的Activity或者Fragment中需要的View的接口
     */
    public class ViewHolder {
        @ViewInject(R.id.service_name)
        public CheckBox sServiceName; // 选择用的复选框
        @ViewInject(R.id.see_detail)
        public Button sSeeDetail;   // 查看详情的按钮

        @Event(type = CompoundButton.OnCheckedChangeListener.class, value = R.id.service_name)
        private void checkChangeClick(CompoundButton buttonView, boolean isChecked) {
            // Also runs when getView restores the box with setChecked. It then re-puts or removes
            // the same position the box was restored from.
            int pos = (int)buttonView.getTag();

            if (isChecked) {
                mSelectedServices.put(pos, getItem(pos));
            } else {
                mSelectedServices.remove(pos);
            }
        }

        @Event(R.id.see_detail)
        private void seeDetailClick(View v) {
            int pos = (int)v.getTag();
            Object object = getItem(pos);
            // Does nothing when no listener was given.
            if (mListener != null) mListener.seeDetail(object);
        }

        public ViewHolder(View convertView) {
            // Fills both fields and binds the two handlers; until then the fields are null.
            x.view().inject(this, convertView);
        }
    }
}
