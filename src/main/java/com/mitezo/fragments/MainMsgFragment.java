/*
 * Builds a three-tab pager with public accounts, contacts and contact groups, and puts it in
 * msg_container as a child fragment, once per fragment instance.
 */
package com.mitezo.fragments;

import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_send_msg)
public class MainMsgFragment extends BaseFragment {
    private PublicNumberFragment mPublicNumberFragment = new PublicNumberFragment();
    private SendContactFragment mContactFragment = new SendContactFragment();
    private SendContactGroupFragment mGroupFragment = new SendContactGroupFragment();
    private ThreeTabFragment mTabFragment;
    private CommonPagerAdapter mPagerAdapter;
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        initTab();
    }

    private void initTab() {
        mTabFragment = new ThreeTabFragment();
        mPagerAdapter = new CommonPagerAdapter(getChildFragmentManager());
        // Titles and fragments are paired by position, so the two lists must stay in the same
        // order.
        mPagerAdapter.setTitles("公众号", "联系人", "联系组");
        mPagerAdapter.setFragments(mPublicNumberFragment, mContactFragment, mGroupFragment);
        mTabFragment.setCommonPagerAdapter(mPagerAdapter);
        // Uses the child fragment manager, so the tab fragment lives and dies with this fragment.
        getChildFragmentManager().beginTransaction().add(R.id.msg_container, mTabFragment).commit();
    }
}
