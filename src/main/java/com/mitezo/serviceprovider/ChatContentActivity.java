/*
 * Shows the content of one content index in three tabs, each a ChatContentFragment. The index
 * comes from a sticky REQUEST_CONTENT event or from the saved state, and its contentName titles
 * the search bar. The add button passes the same index on to AddEditContentActivity as a sticky
 * REQUEST_GET_CONTENT_INDEX event before starting it, and the search button opens SearchActivity.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.entity.ContentIndex;
import com.mitezo.fragments.ChatContentFragment;
import com.mitezo.fragments.ThreeTabFragment;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.GsonUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 二级界面，交流发现聊天按钮的内容
 */
@ContentView(R.layout.activity_chat_content)
public class ChatContentActivity extends BaseActivity {
    public static final int REQUEST_DETAIL = 0;
    /**
     * The code a sticky event must carry to set mContentIndex here.
     */
    public static final int REQUEST_CONTENT = 101;


    @ViewInject(R.id.search_text)
    private TextView mSearch;
    private ThreeTabFragment mTabFragment;
    private CommonPagerAdapter mPagerAdapter;
    private ChatContentFragment mTab1, mTab2, mTab3;

    private ContentIndex mContentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before reading mContentIndex. The sticky REQUEST_CONTENT event is delivered
        // during register; on recreation, when that event has gone, the index comes from the saved
        // state. Without either, the next line throws a NullPointerException.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            mContentIndex = GsonUtil.gson.fromJson(savedInstanceState.getString("content_index"), ContentIndex.class);
        }

        setSearchTitle(mContentIndex.contentInfo.contentName);
        initTab();
    }

    /**
     * Keeps only the content index. Skips super, so no fragment state is saved: on recreation,
     * initTab adds fresh tabs, with their pager adapter, rather than beside restored copies.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("content_index", GsonUtil.gson.toJson(mContentIndex));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * 点击添加内容
     */
    @Event(R.id.add_content)
    private void addContentClick(View v) {
        // Posted sticky, before startActivity, so that the event is waiting when
        // AddEditContentActivity registers in its onCreate.
        EventBus.getDefault().postSticky(new EventWrapper(mContentIndex, AddEditContentActivity.class, AddEditContentActivity.REQUEST_GET_CONTENT_INDEX));
        Intent intent = new Intent(m.mContext, AddEditContentActivity.class);
        startActivity(intent);
    }

    /**
     * 点击搜索
     */
    @Event(R.id.search)
    private void searchClick(View v) {
        Intent intent = new Intent(m.mContext, SearchActivity.class);
        startActivity(intent);
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_CONTENT)) {
            // A later matching event replaces the index used by the add button and by saving, but
            // the title and the tabs keep the one they got in onCreate.
            mContentIndex = (ContentIndex) event.data;

            Log.d("mc88", "ChatContentActivity->REQUEST_CONTENT");
        }
    }

    private void setSearchTitle(String txt) {
        mSearch.setText(txt);
    }


    private void initTab() {
        mTabFragment = new ThreeTabFragment();
        mTab1 = new ChatContentFragment();
        mTab2 = new ChatContentFragment();
        mTab3 = new ChatContentFragment();
        // Tab numbers 1, 2 and 3 follow the order of the titles below, so tab 1 is "自己".
        mTab1.init(1, mContentIndex);
        mTab2.init(2, mContentIndex);
        mTab3.init(3, mContentIndex);
        mPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setFragments(mTab1, mTab2, mTab3);
        mPagerAdapter.setTitles("自己", "团队", "单位");

        getSupportFragmentManager().beginTransaction().add(R.id.container, mTabFragment).commit();
        // Set after commit, which only schedules the transaction, so the adapter is still in place
        // before the tab fragment's view is created.
        mTabFragment.setCommonPagerAdapter(mPagerAdapter);
    }
}
