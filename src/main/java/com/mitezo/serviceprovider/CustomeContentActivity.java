/*
 * Lets the user choose which content categories appear by moving entries between a list of unused
 * categories and a grid of chosen ones. The current choice arrives as a sticky ALL_CONTENTS event
 * during registration. That event fills mContents and computes which of the six types are missing.
 * initContents then fetches those missing types and fills both adapters. Taps move an entry from
 * one view to the other. Commit stores the grid's type string, and destroying the activity posts
 * ALL_CONTENTS to MainContentFragment.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.adapter.ContentGridAdapter;
import com.mitezo.adapter.ContentListAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentIndex;
import com.mitezo.fragments.MainContentFragment;
import com.mitezo.network.GsonConverter;
import com.like.entity.EventWrapper;
import com.like.likeutils.storage.SPUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_custome_content)
public class CustomeContentActivity extends BaseActivity {

    /**
     * Used in both directions: as the code of the sticky event this activity reads its list from,
     * and as the code it posts to MainContentFragment on destroy.
     */
    public static final int ALL_CONTENTS = 100;

    @ViewInject(R.id.not_added_list)
    ListView mContentList;
    @ViewInject(R.id.added_grid)
    GridView mContentGrid;

    private List<ContentIndex> mContents;
    private List<ContentIndex> mRemainContents;
    private ContentGridAdapter mContentGridAdapter;
    private ContentListAdapter mContentListAdapter;
    /**
     * Comma-separated types from 1 to 6 that are absent from mContents, sent with the
     * content-index request; it is empty when all six are present.
     */
    private String mRemainContentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first lets the sticky event fill mContents and mRemainContentIndex before
        // initContents reads them.
        EventBus.getDefault().register(this);
        initContents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A plain post with null data, so only a MainContentFragment registered at this moment
        // receives it.
        EventBus.getDefault().post(new EventWrapper(null, MainContentFragment.class, ALL_CONTENTS));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), ALL_CONTENTS)) {
            mContents = (List<ContentIndex>) event.data;

            StringBuilder sb = new StringBuilder();
            // For example, if mContents holds types 1 and 3, the loops build "2,4,5,6," with a
            // trailing comma.
            for (int i = 1; i <= 6; i++) {
                boolean needAdd = true;
                for (ContentIndex content : mContents) {
                    if (content.contentType == i) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    sb.append(i).append(",");
                }
            }
            mRemainContentIndex = sb.toString();
        }
    }

    /**
     * 提交更改
     */
    @Event(R.id.commit)
    private void addContentClick(View view) {
        String contentIndex = mContentGridAdapter.getContentTypeIndex();
        // An empty type string from the grid means no category is chosen, so nothing is saved and
        // the screen stays open.
        if (TextUtils.isEmpty(contentIndex)) {
            Toast.makeText(m.mContext, "至少要选择一项", Toast.LENGTH_SHORT).show();
        } else {
            // The choice is stored through SPUtils under "content_index" before the activity
            // finishes.
            SPUtils.put(m.mContext, "content_index", contentIndex);
            finish();
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.not_added_list)
    private void onContentListClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a list row moves that entry into the grid; tapping a grid cell moves it back.
        ContentIndex content = mContentListAdapter.getItem(position);
        mContentListAdapter.removeItem(content);
        mContentGridAdapter.addItem(content);
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.added_grid)
    private void onContentGridClick(AdapterView<?> parent, View view, int position, long id) {
        ContentIndex content = mContentGridAdapter.getItem(position);
        mContentListAdapter.addItem(content);
        mContentGridAdapter.removeItem(content);
    }

    /**
     * 获取所有可选择的内容类型
     */
    private void initContents() {
        m.mDataFetcher.getContentIndex(m.mLoginResult.accessToken, mRemainContentIndex, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // When no types are missing, the response is not parsed and an empty list is used;
                // otherwise the list comes from the parsed result's data.
                if (TextUtils.isEmpty(mRemainContentIndex)) {
                    mRemainContents = new ArrayList<ContentIndex>();
                } else {
                    CommonResult<List<ContentIndex>> result = GsonConverter.toContentIndexListResult(response);
                    mRemainContents = result.data;
                }
                // Each remaining entry is initialized before the list adapter receives it.
                for (ContentIndex content : mRemainContents) {
                    content.init();
                }
                // Adapters are created on the first response and updated on later ones, so each
                // view keeps one adapter.
                if (mContentGridAdapter == null) {
                    mContentGridAdapter = new ContentGridAdapter(m.mContext, mContents);
                    mContentGrid.setAdapter(mContentGridAdapter);
                } else {
                    mContentGridAdapter.update(mContents);
                }
                if (mContentListAdapter == null) {
                    mContentListAdapter = new ContentListAdapter(m.mContext, mRemainContents);
                    mContentList.setAdapter(mContentListAdapter);
                } else {
                    mContentListAdapter.update(mRemainContents);
                }
            }
        }, m.mErrorListener);
    }
}
