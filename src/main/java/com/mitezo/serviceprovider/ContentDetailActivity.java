/*
 * Shows one item of content in a WebView under a shortened title, taking the item from whichever
 * sticky EventWrapper was posted for this activity. Registering with EventBus in onCreate delivers
 * any pending sticky events at once, so the content fields are filled before onCreate checks them.
 * Each non-null field then sets the title and loads its URL, and a pool item's relative URL gets
 * APIS.PREFIX in front.
 */
package com.mitezo.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitezo.entity.IContent;
import com.mitezo.entity.PoolRecord;
import com.mitezo.entity.PublishRecord;
import com.mitezo.network.APIS;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_content_detail)
public class ContentDetailActivity extends BaseActivity {

    /**
     * Each code selects which of the three content fields onGetStickyEvent fills and how its URL
     * is built.
     */
    public static final int REQUEST_CONTENT = 100; //项目内容请求码
    public static final int REQUEST_PUBLISH_RECORD = 101; //已推送内容请求码
    public static final int REQUEST_POOL_CONTENT = 102; //待推送内容请求码
    private PublishRecord.NewsContent mNewsContent;
    private IContent mContent;

    @ViewInject(R.id.title)
    private TextView mTitle;
    @ViewInject(R.id.detail_content)
    private WebView mDetailContent;

    private PoolRecord.PoolContent mPoolContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the null checks below, because that is when the sticky
        // data arrives.
        EventBus.getDefault().register(this);

        if (mContent != null) {
            setTitle(mContent.getTitle());
            mDetailContent.loadUrl(mContent.getPreviewUrl());
        }

        if (mNewsContent != null) {
            setTitle(mNewsContent.title);
            mDetailContent.loadUrl(mNewsContent.url);

        }

        // The three checks are independent, so if more than one field is set, the later one
        // replaces the title and page of the earlier.
        if (mPoolContent != null) {
            setTitle(mPoolContent.title);
            mDetailContent.loadUrl(APIS.PREFIX + mPoolContent.url);
        }
    }

    private void setTitle(String title) {
        // Titles longer than ten characters are cut; a 14-character title becomes its first 10
        // characters plus "...", 13 in all.
        if (title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        mTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper wrapper) {
        if (EventWrapper.isMatch(wrapper, getClass(), REQUEST_CONTENT)) {
            mContent = (IContent) wrapper.data;
        }

        if (EventWrapper.isMatch(wrapper, getClass(), REQUEST_PUBLISH_RECORD)) {
            mNewsContent = (PublishRecord.NewsContent) wrapper.data;
        }

        if (EventWrapper.isMatch(wrapper, getClass(), REQUEST_POOL_CONTENT)) {
            mPoolContent = (PoolRecord.PoolContent) wrapper.data;
        }
    }

    @Event(R.id.nav_back)
    private void backClick(View view) {
        finish();
    }
}
