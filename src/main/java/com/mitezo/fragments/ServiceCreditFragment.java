package com.mitezo.fragments;

import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;

/** 信用档案界面 */
@ContentView(R.layout.fragment_service_credit)
public class ServiceCreditFragment extends BaseFragment{
	
}
