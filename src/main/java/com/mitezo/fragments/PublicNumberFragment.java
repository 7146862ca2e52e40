package com.mitezo.fragments;

import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;

/** 公共聊天列表 */
@ContentView(R.layout.fragment_public_number)
public class PublicNumberFragment extends BaseFragment{
	
}
