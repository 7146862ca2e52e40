package com.mitezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitls;

    private Fragment mCurrentFragment;

    public CommonPagerAdapter(FragmentManager fm) {
        super(fm);

        mFragments = new ArrayList<>();
        mTitls = new ArrayList<>();
    }

    /**
     * Fragments and titles are matched by index, so there must be at least as many titles as
     * fragments.
     */
    public void setFragments(Fragment... fragments) {
        mFragments = new ArrayList<>();

        for(int i=0; i<fragments.length; i++) {
            mFragments.add(fragments[i]);
        }
    }

    public void setTitles(String... titles) {
        mTitls = new ArrayList<>();

        for(int i=0; i<titles.length; i++) {
            mTitls.add(titles[i]);
        }
    }

    /**
     * The page fragment set at this index.
     */
    public Fragment getFragment(int index) {
        return mFragments.get(index);
    }


    @Override
    public Fragment getItem(int position) {
        mCurrentFragment = mFragments.get(position);
        return mCurrentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitls.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
