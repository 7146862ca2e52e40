/*
 * Creates or edits one content item across two tabs: a title-and-cover fragment and a body
 * fragment. The item being edited (mIContent) and the content index arrive through sticky EventBus
 * events during register in onCreate, or from the saved state, before initTab hands them to the
 * fragments. Save reads the body HTML and passes it to the title fragment's beginSave. The upload
 * itself starts on a REQUEST_GET_CONTENT event carrying a Content: it updates the edited item, or
 * else adds one under the index's content name. A success closes the screen, and onDestroy then
 * asks NewContentFragment to refresh its list.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Content;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.IContent;
import com.mitezo.fragments.AddContentContentFragment;
import com.mitezo.fragments.AddContentTitleFragment;
import com.mitezo.fragments.NewContentFragment;
import com.mitezo.fragments.TwoTabFragment;
import com.mitezo.network.ContentService;
import com.mitezo.network.RetrofitUtil;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.GsonUtil;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 编辑或新增内容界面
 */
@ContentView(R.layout.activity_add_content2)
public class AddEditContentActivity extends BaseActivity {
    /**
     * Codes matched against events addressed to this class: REQUEST_UPDATE and
     * REQUEST_GET_CONTENT_INDEX must be sticky so that they are read before the tabs are built,
     * while REQUEST_GET_CONTENT is a normal event that starts the upload.
     */
    public static final int REQUEST_UPDATE = 200;
    public static final int REQUEST_GET_CONTENT = 201;

    public static final int REQUEST_GET_CONTENT_INDEX = 202;

    @ViewInject(R.id.title)
    private TextView mTitle;
    private TwoTabFragment mTabFragment;
    private CommonPagerAdapter mPagerAdapter;
    private AddContentTitleFragment mAddTitleFragment;
    private AddContentContentFragment mAddContentFragment;
    private ContentService mContentService;
    /**
     * Read from the "isEdit" intent extra, false when absent, and passed only to the body
     * fragment.
     */
    private boolean isEdit;

    /**
     * Non-null means edit mode, and the upload then updates this item instead of adding one.
     */
    private IContent mIContent;
    /**
     * Used only when adding, for the content name that addContent takes; with neither this nor
     * mIContent set, a save sends nothing.
     */
    private ContentIndex mContentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentService = RetrofitUtil.getService(ContentService.class);
        // Matching sticky events are delivered during this call, so the fields are set before
        // initTab runs.
        EventBus.getDefault().register(this);

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // A recreated screen gets no sticky event (the first one was taken off the bus): the saved
        // content is read here, in time for initTab(), as onRestoreInstanceState runs after onStart.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        initTab();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null fields are written, and restore skips empty keys, so a field that was null
        // before recreation stays null after it.
        if (mIContent != null) {
            String contentJson = GsonUtil.gson.toJson(mIContent);
            outState.putString("content", contentJson);
            // IContent is an interface: Gson reads the content back as the class it was.
            outState.putSerializable("content_class", mIContent.getClass());
        }
        if (mContentIndex != null) {
            String contentIndexJson = GsonUtil.gson.toJson(mContentIndex);
            outState.putString("content_index_json", contentIndexJson);
        }
    }

    /**
     * Runs twice on recreation, from onCreate and again from the framework after onStart; the
     * second call replaces the fields with new objects decoded from the same JSON, after the
     * fragments already hold the first ones.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String contentJson = savedInstanceState.getString("content");
        String contentIndexJson = savedInstanceState.getString("content_index_json");
        if (!TextUtils.isEmpty(contentJson)) {
            mIContent = (IContent) GsonUtil.gson.fromJson(contentJson, (Class<?>) savedInstanceState.getSerializable("content_class"));
        }
        if (!TextUtils.isEmpty(contentIndexJson)) {
            mContentIndex = GsonUtil.gson.fromJson(contentIndexJson, ContentIndex.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whether or not anything was saved, with null data.
        EventBus.getDefault().post(new EventWrapper(null, NewContentFragment.class, NewContentFragment.REQUEST_REFRESH_LIST));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_UPDATE)) {
            mIContent = (IContent) event.data;
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_GET_CONTENT_INDEX)) {
            mContentIndex = (ContentIndex) event.data;
        }
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_GET_CONTENT)) {
            // On an HTTP success, errCode 0 shows a toast and closes the screen, and any other
            // errCode shows errMsg; on any other outcome only the loading indicator is hidden.
            RetrofitCallback<CommonResult<String>> listener = new RetrofitCallback<CommonResult<String>>() {
                @Override
                public void onResponse(Call<CommonResult<String>> call, Response<CommonResult<String>> response) {
                    m.showLoading(false);
                    if (response.isSuccessful()) {
                        CommonResult<String> result = response.body();
                        if (result.errCode == 0) {
                            Toast.makeText(m.mContext, "更新添加成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(m.mContext, result.errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonResult<String>> call, Throwable t) {
                    m.showLoading(false);
                    t.printStackTrace();
                }
            };

            // The event's data must be a Content, or this cast throws.
            Content content = (Content) event.data;
            Call<CommonResult<String>> call = null;
            // Edit wins: when both fields are set, the item is updated under its own content name
            // and the index is ignored.
            if (mIContent != null) {
                //修改状态
                call = mContentService.updateContent(m.getAuthorization(), mIContent.getContentEngName(), content);
            } else {
                //新增状态
                if (mContentIndex != null) {
                    call = mContentService.addContent(m.getAuthorization(), mContentIndex.contentInfo.contentEngName, content);
                }
            }
            // call is still null when neither field is set, so nothing is sent and no message is
            // shown.
            if (call != null) {
                call.enqueue(listener);
            }
        }
    }

    @Event(R.id.save)
    private void saveClick(View v) {
        // The HTML is taken from the body fragment first, because the title fragment's beginSave
        // needs it as an argument.
        String html = mAddContentFragment.getHtml();
        mAddTitleFragment.beginSave(html);
    }

    private void initTab() {
        mTabFragment = new TwoTabFragment();
        mPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setTitles("标题及封面", "正文");
        // New fragment instances are created on each onCreate, including after recreation.
        mAddTitleFragment = new AddContentTitleFragment();
        mAddContentFragment = new AddContentContentFragment();

        // Both fields are filled only if a sticky event arrived during register in onCreate, or
        // onCreate read them from the saved state.
        if (mIContent != null) {
            mAddTitleFragment.setContent(mIContent);
            mAddContentFragment.setContent(mIContent, isEdit);
        }

        if (mContentIndex != null) {
            mAddContentFragment.setContentIndex(mContentIndex);
        }

        mPagerAdapter.setFragments(mAddTitleFragment, mAddContentFragment);
        mTabFragment.setCommonPagerAdapter(mPagerAdapter);

        // The adapter is attached to the tab fragment before the add is committed.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mTabFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cover picks go to the title fragment; every other request code, whatever its source,
        // goes to the body fragment.
        if (requestCode == AddContentTitleFragment.REQUEST_COVER) {
            mAddTitleFragment.getActivityResult(requestCode, resultCode, data);
        } else {
            mAddContentFragment.getActivityResult(requestCode, resultCode, data);
        }
    }
}
