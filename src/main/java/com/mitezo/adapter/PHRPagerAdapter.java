package com.mitezo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitezo.fragments.PHRRecordFragment;
import com.mitezo.serviceprovider.R;

/**
 * PHRActivity's two pages: 0 the record list (PHRRecordFragment), 1 the chart.
 */
public class PHRPagerAdapter extends FragmentPagerAdapter {

    public PHRPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PHRRecordFragment();
        }
        return new ChartFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The chart page. There are no records to chart yet, so it says so.
     */
    public static class ChartFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.phr_pager_chart, container, false);
        }
    }
}
