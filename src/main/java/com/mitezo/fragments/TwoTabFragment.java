/*
 * Hosts two page fragments behind two text tabs. A tab click hides the page on screen and then
 * shows, or on first use adds, the chosen page in R.id.container, so each page is created once and
 * then kept. The adapter must be set through setCommonPagerAdapter before onOnlyOnceInit runs,
 * because that reads both tab titles from it and opens tab 0.
 */
package com.mitezo.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.serviceprovider.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_two_tab)
public class TwoTabFragment extends BaseFragment {

    @ViewInject(R.id.tab1)
    TextView mTab1;

    @ViewInject(R.id.tab2)
    TextView mTab2;

    private CommonPagerAdapter mPagerAdapter;

    private TextView[] mTabs;

    /**
     * -1 means no page has been shown yet, so the first changeTab call skips deselecting and
     * hiding.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Positions 0 and 1 here match adapter pages 0 and 1, which are the indexes changeTab and
        // setTabText use.
        mTabs = new TextView[]{mTab1, mTab2};
        initPager();
    }


    private void initPager() {
        mTab1.setText(mPagerAdapter.getPageTitle(0));
        mTab2.setText(mPagerAdapter.getPageTitle(1));
        changeTab(0);
    }


    public Fragment getCurrentFragment() {
        return mPagerAdapter.getItem (mCurrentTab);
    }

    public void setCommonPagerAdapter(CommonPagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
    }

    public void setTabText(int index, String text) {
        // Only indexes 0 and 1 exist, and mTabs is set only once onOnlyOnceInit has run.
        mTabs[index].setText(text);
    }


    @Event({R.id.tab1, R.id.tab2})
    private void tabClick(View view) {
        switch (view.getId()) {
            case R.id.tab1:
                changeTab(0);
                break;
            case R.id.tab2:
                changeTab(1);
                break;
        }
    }

    private void changeTab(int index) {
        // Clicking the tab that is already selected returns here, so no transaction is committed.
        if (index  == mCurrentTab) {
            return ;
        }
        //deselect current
        if (mCurrentTab != -1) {
            mTabs[mCurrentTab].setSelected(false);
        }
        //change state
        mTabs[index].setSelected(true);
        //hide current fragment
        if  (mCurrentTab != -1) {
            Fragment fra = mPagerAdapter.getItem(mCurrentTab);
            // Only a page that is attached and currently visible is hidden.
            if (fra.isAdded() && fra.isVisible()) {
                getChildFragmentManager().beginTransaction().hide(fra).commit();
            }
        }
        //show target
        mCurrentTab = index;
        Fragment fra = mPagerAdapter.getItem(mCurrentTab);
        // Switching 0 to 1 to 0 adds page 1 once, and on the way back only shows page 0 again.
        if(fra.isAdded()) {
            getChildFragmentManager().beginTransaction().show(fra).commit();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.container, fra).commit();
        }
    }

}
