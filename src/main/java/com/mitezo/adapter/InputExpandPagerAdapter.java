package com.mitezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitezo.fragments.InputExpandFragment;

/**
 * ChatActivity's pager under the input box: one page of InputExpandFragment (photo, camera and
 * the content types to send).
 */
public class InputExpandPagerAdapter extends FragmentPagerAdapter {

    public InputExpandPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new InputExpandFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
