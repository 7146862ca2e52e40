/*
 * Shows a group's members in two pager tabs, all and newly added, each a GroupManageFragment
 * inside a TwoTabFragment. The group and the tab counts arrive as EventBus events addressed to
 * this class. The group has to come as a sticky event so that it is delivered during registration,
 * before the fragments are given it.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;

import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.entity.GroupContact;
import com.mitezo.fragments.GroupManageFragment;
import com.mitezo.fragments.TwoTabFragment;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_group_manage)
public class GroupManageActivity extends BaseActivity {
    /**
     * Request codes that onGroupEvent matches against each event's target: the group to manage and
     * the member counts for the two tabs.
     */
    public static final int REQUEST_MANAGE_GROUP = 100;
    public static final int REQUEST_ALL_COUNT = 1;
    public static final int REQUEST_RECENT_COUNT = 2;
    private GroupManageFragment mManageFragment = new GroupManageFragment();
    private GroupManageFragment mLatelyManageFragment = new GroupManageFragment();//最近
    private TwoTabFragment mTwoTabFragment;
    private CommonPagerAdapter mPagerAdapter;
    private GroupContact mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first delivers any pending sticky group event, which sets mGroup before the
        // next two lines pass it to the fragments. In the reverse order they would receive null.
        EventBus.getDefault().register(this);
        mManageFragment.setGroupType(mGroup, 0);//0全部，1最近
        mLatelyManageFragment.setGroupType(mGroup, 1);
        mTwoTabFragment=new TwoTabFragment();
        mPagerAdapter=new CommonPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setTitles("全部","新增");
        mPagerAdapter.setFragments(mManageFragment,mLatelyManageFragment);
        mTwoTabFragment.setCommonPagerAdapter(mPagerAdapter);
        getSupportFragmentManager().beginTransaction().add(R.id.container, mTwoTabFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onGroupEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_MANAGE_GROUP)) {
            mGroup = (GroupContact) event.data;
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_ALL_COUNT)) {
            // The payload is an Integer unboxed by the cast. For example, 12 turns the first tab
            // title into 全部（12）.
            int count = (int) event.data;
            mTwoTabFragment.setTabText(0,"全部（" + count + "）");
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_RECENT_COUNT)) {
            int count = (int) event.data;
            mTwoTabFragment.setTabText(1,"新增（" + count + "）");
        }
    }
}
