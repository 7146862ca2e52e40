/*
 * Service dashboard. A header shows the user's name, avatar, role and balance, filled by two
 * independent requests. Five tab buttons switch between five fragments that share one container
 * and are shown and hidden rather than replaced. The first three are ServiceOrderFragment
 * instances told apart by type 0, 1 and 2. mTabs and mFragments are parallel arrays indexed the
 * same way as the tabClick switch.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.SPUser;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.mitezo.serviceprovider.R;
import com.mitezo.serviceprovider.SysMenuActivity;
import com.like.likeutils.network.RetrofitCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.fragment_service2)
public class MainServiceFragment extends BaseFragment {
    @ViewInject(R.id.user_icon)
    ImageView mUserIcon;
    @ViewInject(R.id.user_name)
    TextView mUsername;
    @ViewInject(R.id.user_role)
    TextView mUserRole;
    @ViewInject(R.id.money)
    TextView mMoney;
    @ViewInject(R.id.tab_order)
    Button mTabOrder;
    @ViewInject(R.id.tab_sign)
    Button mTabSign;
    @ViewInject(R.id.tab_examine)
    Button mTabExamine;
    @ViewInject(R.id.tab_credit)
    Button mTabCredit;
    @ViewInject(R.id.tab_service)
    Button mTabService;
    private ServiceOrderFragment mOrderFragment;
    private ServiceOrderFragment mSignFragment;
    private ServiceOrderFragment mExamineFragment;
    private ServiceCreditFragment mCreditFragment;
    private ServiceServiceFragment mServiceFragment;
    private Fragment[] mFragments;
    private UserService mUserService;
    Call<CommonResult<SPUser>> mSPCall;
    Call <CommonResult<CurrentUser>> mCurrentUserCall;
    private  Button[] mTabs;
    /**
     * -1 means no tab has been shown yet, so changeTab has nothing to hide on the first call.
     */
    private int mCurrentIndex = -1;
    /**
     * The currently selected tab button, deselected when another tab is chosen.
     */
    private View mCurrentView;
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        mOrderFragment = new ServiceOrderFragment();
        mSignFragment = new ServiceOrderFragment();
        mExamineFragment = new ServiceOrderFragment();
        mCreditFragment = new ServiceCreditFragment();
        mServiceFragment = new ServiceServiceFragment();
        mUserService = RetrofitUtil.getService(UserService.class);
        // Index order must match tabClick: 0 order, 1 sign, 2 examine, 3 credit, 4 service.
        mTabs = new Button[] {mTabOrder, mTabSign, mTabExamine, mTabCredit, mTabService};
        mOrderFragment.setType(0);
        mSignFragment.setType(1);
        mExamineFragment.setType(2);
        mFragments = new Fragment[] {mOrderFragment, mSignFragment, mExamineFragment, mCreditFragment, mServiceFragment};
        // Fragments have to be added before changeTab can show one, so this order is required.
        initFragment();
        changeTab(0);
        getUserInfo();
    }
    private void initFragment() {
        // 添加尚未添加的Fragment并先隐藏
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        for (int i = mFragments.length - 1; i >= 0; i--) {
            // Each fragment not yet attached is added hidden, so only changeTab decides which one
            // is visible.
            if (!mFragments[i].isAdded()) {
                ft.add(R.id.service_container, mFragments[i]);
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(){
        // Both requests are sent at once and update separate views, so the order they arrive in
        // does not matter.
        mSPCall = mUserService.getSPInfo(m.getAuthorization());
        mSPCall.enqueue(new RetrofitCallback<CommonResult<SPUser>>() {
            @Override
            public void onResponse(Call<CommonResult<SPUser>> call, Response<CommonResult<SPUser>> response) {
                // isSuccessful() only checks for an HTTP 2xx status. A 2xx response with no body or
                // null data leaves the role and balance unchanged.
                if(response.isSuccessful() && response.body() != null){
                    CommonResult<SPUser> result = response.body();
                    SPUser user = result.data;
                    if(user != null){
                        mUserRole.setText(user.roels);
                        // The balance gets a 元 suffix. For example, 12.5 displays as "12.5元".
                        mMoney.setText(user.accountMoney + "元");
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult<SPUser>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });

        mCurrentUserCall = mUserService.getCurrentUser(m.getAuthorization());
        mCurrentUserCall.enqueue(new RetrofitCallback<CommonResult<CurrentUser>>() {
            @Override
            public void onResponse(Call<CommonResult<CurrentUser>> call, Response<CommonResult<CurrentUser>> response) {
                // As above, a 2xx response with no body or null data leaves the name and avatar.
                if(response.isSuccessful() && response.body() != null && response.body().data != null){
                        CommonResult<CurrentUser> result = response.body();
                        CurrentUser user = result.data;
                        mUsername.setText(user.name);
                        // Loads through the application context, and the same logo serves as
                        // placeholder and error image.
                        Glide.with(m.mContext.getApplicationContext()).load(user.headImage).error(R.drawable.service_doc_logo).placeholder(R.drawable.service_doc_logo).into(mUserIcon);
                }
            }
            // Failures are ignored, and the header keeps its layout defaults.
            @Override
            public void onFailure(Call<CommonResult<CurrentUser>> call, Throwable t) {
            }
        });

    }

    @Event({R.id.tab_order, R.id.tab_sign, R.id.tab_examine, R.id.tab_credit, R.id.tab_service})
    private void tabClick(View v) {
        // The annotation binds only these five ids, so index is always set to 0–4 before
        // changeTab.
        int index = -1;
        switch (v.getId()) {
            case R.id.tab_order:
                index = 0;
                break;
            case R.id.tab_sign:
                index = 1;
                break;
            case R.id.tab_examine:
                index = 2;
                break;
            case R.id.tab_credit:
                index = 3;
                break;
            case R.id.tab_service:
                index = 4;
                break;
        }
        changeTab(index);
    }
    @Event(R.id.sys_menu)
    private void menuClick(View v) {
        Intent intent = new Intent(m.mContext, SysMenuActivity.class);
        startActivity(intent);
    }
    @Event(R.id.scan)
    private void scanClick(View v){
        // The ZXing integrator starts the scanner from the host activity, so the scan result comes
        // back to that activity.
        new IntentIntegrator(getActivity()).initiateScan();
    }
    // 切换tab
    private void changeTab(int index) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Tapping the tab that is already selected changes nothing, and the transaction is never
        // committed.
        if (mCurrentIndex != index) {

            if (mCurrentView != null) {
                mCurrentView.setSelected(false);
            }
            View v = mTabs[index];
            v.setSelected(true);
            mCurrentView = v;
            // For example, going from tab 0 to 3 deselects button 0, selects button 3, hides
            // fragment 0, shows fragment 3 and stores 3.
            if (mCurrentIndex != -1) {
                ft.hide(mFragments[mCurrentIndex]);
            }
            ft.show(mFragments[index]);
            ft.commit();
            mCurrentIndex = index;
        }
    }
}
