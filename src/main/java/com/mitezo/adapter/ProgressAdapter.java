/*
 * Shows an order's OrderTrace entries as a vertical timeline, one row per trace in list order.
 * getView hides the connector line above the first row and the line below the last row, so the
 * segments join into one track. The last row stands for the current state: its dot and text are
 * marked selected and its time is hidden. Earlier rows show their creation time with the seconds
 * dropped.
 */
package com.mitezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.entity.OrderTrace;
import com.mitezo.serviceprovider.R;
import com.like.likeutils.util.DateUtil;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProgressAdapter extends BaseAdapter {
    private List<OrderTrace> mTraces;

    public ProgressAdapter(List<OrderTrace> traces) {
        mTraces = traces;
    }

    public void update(List<OrderTrace> traces) {
        mTraces = traces;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTraces.size();
    }

    @Override
    public OrderTrace getItem(int position) {
        return mTraces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        OrderTrace trace = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Example with three traces: row 0 has no top line, rows 0 and 1 show their time and
        // bottom line, and row 2 is selected with neither bottom line nor time. A single trace is
        // both first and last, so both of its lines are hidden.
        if (position == 0) {
            vh.sLineTop.setVisibility(View.GONE);
        } else {
            vh.sLineTop.setVisibility(View.VISIBLE);
        }

        if (position == getCount() - 1) {
            vh.sStateDot.setSelected(true);
            vh.sLineBottom.setVisibility(View.GONE);
            vh.sTime.setVisibility(View.GONE);
            vh.sState.setSelected(true);
        } else {
            vh.sStateDot.setSelected(false);
            vh.sLineBottom.setVisibility(View.VISIBLE);
            vh.sTime.setVisibility(View.VISIBLE);
            // The time is set only on rows that show it; the last row skips this because its time
            // view is hidden.
            vh.sTime.setText(formatTime(trace.createDateTime));
            vh.sState.setSelected(false);
        }
        vh.sState.setText(trace.description);
        return convertView;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string as "yyyy-MM-dd HH:mm". Any exception from the
     * conversion, such as an input in another pattern, leaves the empty string, so the row shows a
     * blank time and nothing is thrown.
     */
    private String formatTime(String date) {
        String out = "";
        try {
            out = DateUtil.convert(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
        }
        return out;
    }

    public class ViewHolder {
        @ViewInject(R.id.line_top)
        public View sLineTop;
        @ViewInject(R.id.state_dot)
        public View sStateDot;
        @ViewInject(R.id.line_bottom)
        public View sLineBottom;
        @ViewInject(R.id.state)
        public TextView sState;
        @ViewInject(R.id.time)
        public TextView sTime;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
