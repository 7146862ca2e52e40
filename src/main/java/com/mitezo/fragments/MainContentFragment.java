/*
 * Shows a grid of content categories picked by a comma-separated index list kept in shared
 * preferences. The list is fetched again from the server on every resume and whenever a
 * REQUEST_REFRESH event targets this class. Each fetch gets one extra "add" tile at the end of the
 * grid. Tapping a category posts it as a sticky event and opens the content list activity. Tapping
 * the add tile posts the server entries without that tile and opens the customization activity.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.mitezo.adapter.ContentAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.ContentIndex;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.ContentListActivity;
import com.mitezo.serviceprovider.CustomeContentActivity;
import com.mitezo.serviceprovider.PoolRecordActivity;
import com.mitezo.serviceprovider.PublishRecordActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.storage.SPUtils;
import com.like.widget.DividerGridView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_content)
public class MainContentFragment extends BaseFragment {
    /**
     * Preference key for the content index string. When nothing is stored, the default
     * "1,2,3,4,5,6" is sent.
     */
    public static final String CONTENT_INDEX = "content_index";
    /**
     * Event code that makes this fragment reload its grid when sent in an EventWrapper aimed at
     * this class.
     */
    public static final int REQUEST_REFRESH = 100;
    @ViewInject(R.id.content_grid)
    DividerGridView mContentGrid;
    private List<ContentIndex> mContents;
    /**
     * Holds only the server entries, without the add tile, and is handed to the customization
     * screen.
     */
    private List<ContentIndex> mContentsWithLast;
    private ContentAdapter mContentAdapter;
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Registered once here and unregistered in onDestroy, so the subscription lasts for the
        // whole life of the fragment instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_REFRESH)) {
            getContents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a selection saved to preferences while another screen was
        // open shows up on return.
        getContents();
    }
    private void getContents() {
        if (mContentAdapter != null) {
            // Empties the grid before the request, so old tiles are not shown while the new list
            // loads.
            mContentAdapter.clear();
        }
        String contentIndex = (String) SPUtils.get(m.mContext, CONTENT_INDEX, "1,2,3,4,5,6");
        // An empty stored string sends no request, and the grid stays cleared.
        if (!TextUtils.isEmpty(contentIndex)) {
            getContentIndex(contentIndex);
        }

    }
    private void getContentIndex(String contentIndex) {
        m.mDataFetcher.getContentIndex(m.mLoginResult.accessToken, contentIndex,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<List<ContentIndex>> result = GsonConverter.toContentIndexListResult(response);
                // An error result without data leaves the grid as cleared above.
                if (result.data == null) {
                    return;
                }
                mContents = result.data;
                // The copy is taken before the add tile is appended. For example, 6 server entries
                // give 6 items here and 7 in mContents.
                mContentsWithLast = new ArrayList<>();
                mContentsWithLast.addAll(mContents);
                // extra grid item for customizing the content list
                mContents.add(new ContentIndex(ContentBaseInfo.TYPE_ADD, 0));
                // init runs on every item, the add tile included, before the adapter sees them.
                for (ContentIndex content : mContents) {
                    content.init();
                }
                // The adapter is built on the first successful response and reused afterwards, so
                // the grid keeps its adapter across reloads.
                if (mContentAdapter == null) {
                    mContentAdapter = new ContentAdapter(mContents);
                    mContentGrid.setAdapter(mContentAdapter);
                } else {
                    mContentAdapter.update(mContents);
                }
            }
        }, m.mErrorListener);
    }
    @Event(R.id.publish_record)
    private void publishRecord(View v) {
        Intent intent = new Intent(m.mContext, PublishRecordActivity.class);
        startActivity(intent);
    }
    @Event(R.id.pool_publish)
    private void poolPublish(View v) {
        Intent intent = new Intent(m.mContext, PoolRecordActivity.class);
        startActivity(intent);
    }
    @Event(value = R.id.content_grid, type = AdapterView.OnItemClickListener.class)
    private void gridClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight to adapter items, and the add tile is always last.
        ContentIndex content = mContentAdapter.getItem(position);
        Intent intent = null;
        // Any content type not listed leaves intent null, so the tap does nothing.
        switch (content.contentType) {
            case ContentBaseInfo.TYPE_SERVICE:
            case ContentBaseInfo.TYPE_HEALTH_BAR:
            case ContentBaseInfo.TYPE_HEALTH_EDU:
            case ContentBaseInfo.TYPE_KNOWLEDGE:
            case ContentBaseInfo.TYPE_NOTICE:
            case ContentBaseInfo.TYPE_NEWS:
                intent = new Intent(m.mContext, ContentListActivity.class);
                // Posted sticky so the started activity still receives it after it registers. Code
                // REQUEST_CONTENT (102) tells this event apart from the customization one.
                EventBus.getDefault().postSticky(new EventWrapper(content, ContentListActivity.class, ContentListActivity.REQUEST_CONTENT));
                break;
            case ContentBaseInfo.TYPE_ADD:
                // Posted sticky before the activity starts, so the activity can still pick up the
                // list when it registers.
                EventBus.getDefault().postSticky(new EventWrapper(mContentsWithLast, CustomeContentActivity.class, CustomeContentActivity.ALL_CONTENTS));
                intent = new Intent(m.mContext, CustomeContentActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

}
