/*
 * Shows a message list with a delete footer added below it, and opens the message detail screen on
 * any row tap.
 */
package com.mitezo.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitezo.adapter.MsgAdapter;
import com.mitezo.serviceprovider.MsgDetailActivity;
import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_msg_list)
public class MsgListFragment extends BaseFragment {
    @ViewInject(R.id.msg_list)
    private ListView mMsgList;
    private MsgAdapter mMsgAdapter;

    private View mFooterView;

    @SuppressLint("InflateParams")
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Inflated with no parent, which is why the lint warning is suppressed. The list supplies
        // the layout params once the footer is added.
        mFooterView = LayoutInflater.from(m.mContext).inflate(R.layout.msg_delete_footer, null, false);
        mMsgList.setAdapter(mMsgAdapter);
        mMsgList.addFooterView(mFooterView);
    }
    @Event(value = R.id.msg_list, type = AdapterView.OnItemClickListener.class)
    private void msgListClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(m.mContext, MsgDetailActivity.class);
        startActivity(intent);
    }

}
