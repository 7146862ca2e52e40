/*
 * Shows three tab labels over a container and swaps child fragments from a CommonPagerAdapter into
 * it. setCommonPagerAdapter must be called before onOnlyOnceInit: initPager then labels the tabs
 * with the titles of pages 0 to 2 and opens tab 0, and without an adapter nothing is shown.
 * changeTab keeps mCurrentTab in step with the selected label, hides the old child fragment, and
 * shows the new one or adds it to the container the first time.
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

/**
 * 默认tab下标为0. 不可滑动
 */
@ContentView(R.layout.fragment_three_tab)
public class ThreeTabFragment extends BaseFragment {

    @ViewInject(R.id.tab1)
    TextView                  mTab1;
    @ViewInject(R.id.tab2)
    TextView                  mTab2;
    @ViewInject(R.id.tab3)
    TextView                  mTab3;

    private TextView[]        mTabs;

    private CommonPagerAdapter mPagerAdapter;

    /**
     * -1 means no tab has been opened yet; changeTab then skips deselecting and hiding a previous
     * tab.
     */
    private int               mCurrentTab = -1;

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();

        mTabs = new TextView[] { mTab1, mTab2, mTab3 };

        initPager();
    }

    public void setCommonPagerAdapter(CommonPagerAdapter adapter) {
        mPagerAdapter = adapter;
    }

    private void initPager() {
        if (mPagerAdapter != null) {
            mTab1.setText(mPagerAdapter.getPageTitle(0));
            mTab2.setText(mPagerAdapter.getPageTitle(1));
            mTab3.setText(mPagerAdapter.getPageTitle(2));

            changeTab(0);
        }
    }
    
    public int getCurrentItem(){
    	return mCurrentTab;
    }
    
    public Fragment getCurrentFragment(){
    	// Asks the adapter for the item at the current index, which is -1 before any tab has been
    	// opened.
    	return mPagerAdapter.getItem(getCurrentItem());
    }
    
    @Event(value ={R.id.tab1, R.id.tab2, R.id.tab3})
    private void tabClick(View v){
    	switch (v.getId()) {
		case R.id.tab1:
			changeTab(0);
			break;
		case R.id.tab2:
			changeTab(1);
			break;
		case R.id.tab3:
			changeTab(2);
			break;
		}
    }

    /**
     * index must be 0, 1 or 2 because mTabs has three entries; choosing the tab already open does
     * nothing.
     */
    public void changeTab(int index) {
        if (index != mCurrentTab) {
            if (mCurrentTab != -1) {// 即不是第一次打开后切换到其他页
                mTabs[mCurrentTab].setSelected(false);
            }

            mTabs[index].setSelected(true);

            if (mCurrentTab != -1) {
				Fragment fra = mPagerAdapter.getItem(mCurrentTab);
				if (fra.isAdded()) {
					getChildFragmentManager().beginTransaction().hide(fra).commit();
				}
            }

            mCurrentTab = index;
            
            if(mPagerAdapter==null){
            	System.out.println("pager adapter is null");
            }

            Fragment fra = mPagerAdapter.getItem(mCurrentTab);
            // A fragment the child manager already holds is shown again rather than added a second
            // time, so it keeps its state between tab switches.
            if (fra.isAdded()) {
                getChildFragmentManager().beginTransaction().show(fra).commit();
            } else {
                getChildFragmentManager().beginTransaction().add(R.id.container, fra).commit();
            }
        }
    }
}
