/*
 * Two-tab screen. Each tab TextView matches a page of PHRPagerAdapter by index (record 0, chart
 * 1), and changeTab keeps the selected tab and the ViewPager page in step.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mitezo.adapter.PHRPagerAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_phr)
public class PHRActivity extends BaseActivity {
    @ViewInject(R.id.tab_phr_record)
    TextView mTabRecord;

    @ViewInject(R.id.tab_phr_chart)
    TextView mTabChart;

    @ViewInject(R.id.phr_pager)
    private ViewPager mPager;

    /**
     * -1 means no tab is selected yet, so the first changeTab has nothing to deselect.
     */
    private int mCurrentPosition = -1;
    private TextView[] mTabs;
    private PHRPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of this array sets the tab index used by changeTab and by the pager.
        mTabs = new TextView[]{mTabRecord, mTabChart};

        mPagerAdapter = new PHRPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        changeTab(0);
    }

    @Event({R.id.tab_phr_record, R.id.tab_phr_chart})
    private void tabClick(View view) {
        switch (view.getId()) {
            case R.id.tab_phr_record:
                changeTab(0);
                break;
            case R.id.tab_phr_chart:
                changeTab(1);
                break;
        }
    }

    private void changeTab(int index) {
        // Tapping the tab that is already selected does nothing.
        if (index != mCurrentPosition) {
            if(mCurrentPosition != -1) mTabs[mCurrentPosition].setSelected(false);
            mTabs[index].setSelected(true);
            mCurrentPosition = index;
            mPager.setCurrentItem(mCurrentPosition);
        }
    }
}
