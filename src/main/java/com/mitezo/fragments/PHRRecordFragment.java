/*
 * Shows a list backed by a PHRRecordAdapter built with no data: onOnlyOnceInit creates it and
 * attaches it to the injected record list, and nothing here loads or changes its contents.
 */
package com.mitezo.fragments;

import android.widget.ListView;

import com.mitezo.adapter.PHRRecordAdapter;
import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 健康管理-健康档案-个人建康运动档案
 */
@ContentView(R.layout.fragment_phr_record)
public class PHRRecordFragment extends BaseFragment {

	@ViewInject(R.id.record_list)
	ListView mRecordList;

	private PHRRecordAdapter mRecordAdapter;

	@Override
	protected void onOnlyOnceInit() {
		super.onOnlyOnceInit();

		mRecordAdapter = new PHRRecordAdapter();
		mRecordList.setAdapter(mRecordAdapter);
	}

}
