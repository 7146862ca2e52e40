/*
 * Shows a list of content items for one content category in three tabbed pages (own, team and
 * unit) and lets the user search, add, reference, share, publish, pool-publish or send the items
 * selected on the current tab. The category arrives as a sticky ContentIndex event, which is
 * delivered while onCreate registers with the EventBus; after that the add button, search hint,
 * tab pages and WeChat API are set up from it. Actions that open another screen hand their data
 * over as sticky EventWrapper events before calling startActivity. Reference and share requests
 * come back through onGetEvent. Pool publishing calls the Retrofit ContentService directly. The
 * category is saved as JSON across recreation.
 */
package com.mitezo.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.adapter.CommonPagerAdapter;
import com.mitezo.dialog.DialogPublicFragment;
import com.mitezo.dialog.DialogRefrenceFragment;
import com.mitezo.dialog.DialogShareFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.IContent;
import com.mitezo.fragments.NewContentFragment;
import com.mitezo.fragments.ThreeTabFragment;
import com.mitezo.network.ContentService;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.utils.WXInfo;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.GsonUtil;
import com.like.likeutils.network.RetrofitCallback;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.activity_content_list)
public class ContentListActivity extends BaseActivity {

    /**
     * Request codes this activity matches together with its own class in EventWrapper events;
     * REQUEST_CONTENT is handled by the sticky subscriber and the other three by onGetEvent.
     */
    public static final int REQUEST_REFRENCE = 100;
    public static final int REQUEST_PUBLIC = 101;
    public static final int REQUEST_CONTENT = 102;
    public static final int REQUEST_REFRENCE_MANAGE = 103;

    @ViewInject(R.id.add)
    private Button mAdd;
    @ViewInject(R.id.search_text)
    private EditText mSearch;
    private ThreeTabFragment mTabFragment;
    private CommonPagerAdapter mPagerAdapter;
    private NewContentFragment mPersonalFragment;
    private NewContentFragment mGroupFragment;
    private NewContentFragment mCompanyFragment;
    /**
     * Category being listed. It decides whether the add button shows, the search hint, the data
     * given to each tab page and the path used for pool publishing. It is set by the sticky
     * REQUEST_CONTENT event or rebuilt from saved state.
     */
    private ContentIndex mContentIndex;
    private DialogShareFragment mShareDialog;
    private DialogRefrenceFragment mRefrenceDialog;
    private ContentService mContentService;
    /**
     * Created in regToWx, which only runs when a content index is present; checkWx and both share
     * methods dereference it.
     */
    private IWXAPI mWXApi;
    private DialogPublicFragment mPublicDialog;
    /**
     * Lowest value of getWXAppSupportAPI() that checkWx accepts before a share request is sent.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers any sticky EventWrapper already held by the bus, so
        // onGetStickyEvent can set mContentIndex before the check below reads it; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mShareDialog = new DialogShareFragment();
        mRefrenceDialog = new DialogRefrenceFragment();
        mContentService = RetrofitUtil.getService(ContentService.class);
        mPublicDialog = new DialogPublicFragment();

        // With no content index here, the tabs and the WeChat API are left unset;
        // onRestoreInstanceState builds them when saved state is restored.
        if (mContentIndex != null) {
            // Content types 1 and 2 hide the add button; onRestoreInstanceState and
            // onGetStickyEvent apply the same test.
            if (mContentIndex.contentInfo.contentType == 2
                    || mContentIndex.contentInfo.contentType == 1) {
                mAdd.setVisibility(View.GONE);
            }
            regToWx();
            initTab();
        }

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit posts the whole current text, not just the change, as a sticky search
                // event for NewContentFragment, so the bus keeps the latest keyword for a
                // subscriber that registers later.
                String keyword = mSearch.getText().toString();
                EventBus.getDefault().postSticky(new EventWrapper(keyword, NewContentFragment.class, NewContentFragment.REQUEST_SEARCH_CONTENT));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The content index is stored as JSON under "content_index" so that onRestoreInstanceState
        // can rebuild it after the activity is recreated.
        String contentIndexJson = GsonUtil.gson.toJson(mContentIndex);
        outState.putString("content_index", contentIndexJson);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String contentIndexJson = savedInstanceState.getString("content_index");
        // Gson returns null for a null string, so a missing key skips the setup below.
        mContentIndex = GsonUtil.gson.fromJson(contentIndexJson, ContentIndex.class);

        if (mContentIndex != null) {
            if (mContentIndex.contentInfo.contentType == 2
                    || mContentIndex.contentInfo.contentType == 1) {
                mAdd.setVisibility(View.GONE);
            }
            // Restoring repeats the onCreate setup, registering with WeChat and building the tab
            // pages from the restored index.
            regToWx();
            initTab();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void regToWx() {
        // Creates the API object with the app id and registers that id; this must run before
        // checkWx or either share method uses mWXApi.
        mWXApi = WXAPIFactory.createWXAPI(this, WXInfo.APP_ID, true);
        mWXApi.registerApp(WXInfo.APP_ID);
    }

    private boolean checkWx() {
        // True when the installed client reports a support level at or above
        // TIMELINE_SUPPORTED_VERSION; both share branches test it before sending.
        return mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        // The branches are separate if statements, not else-if: class-and-code matches for this
        // activity first, then plain string matches for the two share choices.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_REFRENCE)) {// 引用
            final IContent content = (IContent) event.data;
            // Sends the access token, the content's English name and its id. On errCode 0 the
            // content takes the id returned in data before the reference dialog shows it; any
            // other code shows the server's errMsg.
            m.mDataFetcher.refrence(m.mLoginResult.accessToken, content.getContentEngName(), content.getId(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CommonResult<String> result = GsonConverter.toCommonResultString(response);
                    Log.d("mc88", response);
                    if (result.errCode == 0) {
                        Toast.makeText(m.mContext, "引用成功", Toast.LENGTH_SHORT).show();
                        content.setId(result.data);
                        mRefrenceDialog.setContent(content);
                        mRefrenceDialog.show(getSupportFragmentManager(), "refrence_dialog");
                    } else {
                        Toast.makeText(m.mContext, result.errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, m.mErrorListener);
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_REFRENCE_MANAGE)) {// 点击引用,进入内容
            IContent content = (IContent) event.data;
            Log.d("mc88", "id:" + content.getId());
            // The content is posted sticky before AddEditContentActivity starts, so the bus still
            // holds it as REQUEST_UPDATE when the new screen subscribes.
            EventBus.getDefault().postSticky(new EventWrapper(content, AddEditContentActivity.class, AddEditContentActivity.REQUEST_UPDATE));
            Intent intent = new Intent(m.mContext, AddEditContentActivity.class);
            startActivity(intent);
        }
        if (EventWrapper.isMatch(event, getClass(), REQUEST_PUBLIC)) {
            mPublicDialog.show(getSupportFragmentManager(), "public_dialog");
        }
        // Sharing to a chat needs exactly one selected item. Zero or several items return early
        // with a toast and leave the share dialog open.
        if (EventWrapper.isMatch(event, "chat")) {// 分享到微信
            List<IContent> contents = getSelectedContent();
            if (contents.size() == 0) {
                Toast.makeText(m.mContext, "请选择要分享的内容", Toast.LENGTH_SHORT).show();
                return;
            }
            if (contents.size() > 1) {
                Toast.makeText(m.mContext, "一次只能分享一条内容", Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkWx()) {
                IContent content = contents.get(0);
                shareWebToFriend(content.getPreviewUrl(), content.getTitle(), content.getDescription());
            } else {
                Toast.makeText(m.mContext, "没有安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
            }
            // Reached after either the send or the version toast, so the dialog closes in both
            // cases.
            mShareDialog.dismiss();
        }
        // Same rules as the chat branch but written as if/else. Only the single-item case
        // dismisses the dialog, and the request goes to the timeline scene.
        if (EventWrapper.isMatch(event, "friends")) {// 分享到朋友圈
            List<IContent> contents = getSelectedContent();
            if (contents.size() == 0) {
                Toast.makeText(m.mContext, "请选择要分享的内容", Toast.LENGTH_SHORT).show();
            } else if (contents.size() > 1) {
                Toast.makeText(m.mContext, "一次只能分享一条内容", Toast.LENGTH_SHORT).show();
            } else {
                if (checkWx()) {
                    IContent content = contents.get(0);
                    shareWebToFriends(content.getPreviewUrl(), content.getTitle(), content.getDescription());
                } else {
                    Toast.makeText(m.mContext, "没有安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                }
                mShareDialog.dismiss();
            }
        }
    }

    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        // Stores the category index, then applies the add-button rule and search hint. When the
        // event was posted before registration, this runs inside the register call in onCreate.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_CONTENT)) {
            mContentIndex = (ContentIndex) event.data;

            // The view checks let the handler still store mContentIndex when the injected views
            // are not set.
            if (mAdd != null
                    && (mContentIndex.contentInfo.contentType == 2
                    || mContentIndex.contentInfo.contentType == 1
            )) {
                mAdd.setVisibility(View.GONE);
            }
            if (mSearch != null) {
                setSearchTitle(mContentIndex.contentInfo.contentName);
            }
        }

    }

    /**
     * 分享web到好友
     */
    private void shareWebToFriend(String url, String title, String description) {
        // Descriptions longer than 30 characters are cut to their first 30, so a 45-character text
        // keeps characters 0 to 29. Null or shorter text passes unchanged.
        String mDescription = description;
        if (mDescription != null && mDescription.length() > 30) {
            mDescription = mDescription.substring(0, 30);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = mDescription;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The request carries an empty transaction string and a web page message holding the link,
        // title and shortened description.
        req.transaction = "";
        req.message = msg;
        // WXSceneSession targets a single chat, while shareWebToFriends uses WXSceneTimeline; this
        // is the only difference between the two methods.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    /**
     * 分享web到朋友圈
     */
    private void shareWebToFriends(String url, String title, String description) {
        // Same 30-character truncation and message building as shareWebToFriend.
        String mDescription = description;
        if (mDescription != null && mDescription.length() > 30) {
            mDescription = mDescription.substring(0, 30);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = mDescription;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWXApi.sendReq(req);
    }

    /**
     * 初始化TAB导航
     */
    private void initTab() {
        mTabFragment = new ThreeTabFragment();
        mPagerAdapter = new CommonPagerAdapter(getSupportFragmentManager());
        // Adds the tab container to R.id.container; the adapter built below is handed to it at the
        // end of this method.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mTabFragment).commit();
        if (mContentIndex != null) setSearchTitle(mContentIndex.contentInfo.contentName);
        // Titles are matched to pages by position, so their order must match the fragments passed
        // to setFragments.
        mPagerAdapter.setTitles("自己", "团队", "单位");

        mPersonalFragment = new NewContentFragment();
        // All three pages share the same content index and differ only by scope number: 1 for the
        // personal page, 2 for group and 3 for company.
        mPersonalFragment.init(mContentIndex, 1);
        mGroupFragment = new NewContentFragment();
        mGroupFragment.init(mContentIndex, 2);
        mCompanyFragment = new NewContentFragment();
        mCompanyFragment.init(mContentIndex, 3);
        mPagerAdapter.setFragments(mPersonalFragment,
                mGroupFragment,
                mCompanyFragment);
        mTabFragment.setCommonPagerAdapter(mPagerAdapter);
    }

    private void setSearchTitle(String title) {
        mSearch.setHint(title);
    }

    private List<IContent> getSelectedContent() {
        // The cast holds because initTab fills every page with a NewContentFragment; mTabFragment
        // stays null until initTab runs.
        NewContentFragment fragment = (NewContentFragment) mTabFragment.getCurrentFragment();
        return fragment.getSelectedContent();
    }

    @Event(R.id.add)
    private void addClick(View view) {
        // Hands the content index over as a sticky REQUEST_GET_CONTENT_INDEX event so
        // AddEditContentActivity can still receive it after it starts.
        EventBus.getDefault().postSticky(new EventWrapper(mContentIndex, AddEditContentActivity.class, AddEditContentActivity.REQUEST_GET_CONTENT_INDEX));
        Intent intent = new Intent(m.mContext, AddEditContentActivity.class);
        startActivity(intent);
    }

    // 分享按钮事件
    @Event(R.id.share)
    private void shareClick(View view) {
        List<IContent> contents = getSelectedContent();
        // A null or empty selection only shows a toast. Otherwise the share dialog opens, and the
        // chat and friends branches of onGetEvent read the selection again.
        if (contents == null || contents.size() == 0) {
            Toast.makeText(m.mContext, "请选择要分享的内容", Toast.LENGTH_SHORT).show();
        } else {
            mShareDialog.show(getSupportFragmentManager(), "share_dialog");
        }
    }

    // 集中发布按钮事件
    @Event(R.id.pool_publish)
    private void poolPublishCick(View view) {
        List<IContent> contents = getSelectedContent();
        if (contents == null || contents.size() == 0) {
            Toast.makeText(m.mContext, "请选择要集中的内容", Toast.LENGTH_SHORT).show();
        } else {
            String path = "";
            // Maps the content type to the path sent to the server; for example, type 3 gives
            // "HealthEducation". A type outside 1 to 6 leaves the path empty.
            switch (mContentIndex.contentInfo.contentType) {
                case 1:
                    path = "Service";
                    break;
                case 2:
                    path = "HealthBar";
                    break;
                case 3:
                    path = "HealthEducation";
                    break;
                case 4:
                    path = "Knowledge";
                    break;
                case 5:
                    path = "Notice";
                    break;
                case 6:
                    path = "News";
                    break;
            }
            // Joins the selected ids with commas, so ids 7 and 9 give "7,9" and a single id gives
            // just that id.
            String ids = "";
            for (int i = 0; i < contents.size(); i++) {
                if (i == 0) {
                    ids = contents.get(i).getId();
                } else {
                    ids = ids + "," + contents.get(i).getId();
                }
            }
            Call<CommonResult<String>> call = mContentService.publichPool(m.getAuthorization(), path, ids);
            call.enqueue(new RetrofitCallback<CommonResult<String>>() {
                @Override
                public void onResponse(Call<CommonResult<String>> call, retrofit2.Response<CommonResult<String>> response) {
                    CommonResult<String> result = response.body();
                    // An error status brings no body and is shown as a failed publish.
                    if (result != null && result.errCode == 0) {
                        NewContentFragment fragment = (NewContentFragment) mTabFragment.getCurrentFragment();
                        // On success the published items are removed from the tab shown at
                        // response time.
                        fragment.deleteSelectedContent();
                        Toast.makeText(ContentListActivity.this, "发布到集中发布成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ContentListActivity.this, result == null ? "发布到集中发布失败" : result.errMsg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonResult<String>> call, Throwable t) {
                    // The base callback's handling runs first, then a network-error toast is
                    // shown.
                    super.onFailure(call, t);
                    Toast.makeText(ContentListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // 发布按钮事件
    @Event(R.id.publish)
    private void publishClick(View view) {
        List<IContent> contents = getSelectedContent();
        if (contents == null || contents.size() == 0) {
            Toast.makeText(m.mContext, "请选择要发布的内容", Toast.LENGTH_SHORT).show();
        } else {
            // The selected list is passed to PublishContentActivity as a sticky event, so it
            // outlasts the start of the new screen.
            EventBus.getDefault().postSticky(new EventWrapper(contents, PublishContentActivity.class, PublishContentActivity.REQUEST_PUBLISH_CONTENTS));
            Intent intent = new Intent(m.mContext, PublishContentActivity.class);
            startActivity(intent);
        }
    }

    // 发送按钮事件
    @Event(R.id.send)
    private void sendClick(View view) {
        List<IContent> contents = getSelectedContent();
        if (contents == null || contents.size() == 0) {
            Toast.makeText(m.mContext, "请选择要发送的内容", Toast.LENGTH_SHORT).show();
        } else {
            // The selection is handed over the same way as in publishClick, here for
            // SendContentActivity as REQUEST_CONTENTS.
            EventBus.getDefault().postSticky(new EventWrapper(contents, SendContentActivity.class, SendContentActivity.REQUEST_CONTENTS));
            Intent intent = new Intent(m.mContext, SendContentActivity.class);
            startActivity(intent);
        }
    }
}
