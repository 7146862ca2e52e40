/*
 * Shows a pageable, pull-to-refresh list of one content category, either the normal listing or
 * keyword search results, and lets the user filter it by team or team member, toggle WeChat
 * display and delete items. The host calls init() with the category and group type before
 * onOnlyOnceInit(), which wires the list, the filter bar and the dialogs and then loads page 1.
 * Both load paths, getContent() through the data fetcher and searchContent() through Retrofit, end
 * in handleContentDate(), which parses the reply by content type, appends it to mContents and
 * feeds the matching adapter. mCurrentMode, mCurrentPage, mContents and the filter fields are
 * shared state that the EventBus handlers change before they start a reload.
 */
package com.mitezo.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.ContentSwipeAdapter;
import com.mitezo.adapter.ServiceContentAdapter;
import com.mitezo.adapter.Team;
import com.mitezo.adapter.TeamAdapter;
import com.mitezo.adapter.TeamMemberAdapter;
import com.mitezo.dialog.DialogConfirmFragment;
import com.mitezo.dialog.DialogTextListFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentBase;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.HealthBar;
import com.mitezo.entity.HealthEdu;
import com.mitezo.entity.IContent;
import com.mitezo.entity.Knowledge;
import com.mitezo.entity.MsgNew;
import com.mitezo.entity.News;
import com.mitezo.entity.Notice;
import com.mitezo.entity.Service;
import com.mitezo.entity.TeamMember;
import com.mitezo.network.ContentService;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ListLoadingTextController;
import com.mitezo.utils.PopupsManager;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

@ContentView(R.layout.fragment_content_list)
public class NewContentFragment extends BaseFragment {
    /**
     * Tags set on the pick dialogs and the delete confirmation; replies from them are matched in
     * onGetEvent() by tag alone, not by class and request code.
     */
    public static final String TAG_SELECT_TEAM = "select_team", TAG_DELETE_CONTENT = "delete_content";
    public static final String TAG_SELECT_TEAM_MEMBER = "select_team_member";
    /**
     * content列表模式（正常列表、搜索结果列表）
     */
    public static final int MODE_NORMAL = 200, MODE_SEARCH = 201;
    /**
     * Chooses which loader a pull runs and which replies are kept: each reply handler checks the
     * mode again, so a reply that comes back after the mode changed is dropped.
     */
    private int mCurrentMode = MODE_NORMAL;
    /**
     * Request codes carried by EventWrapper events; onGetEvent() and onGetStickyEvent() match them
     * together with this fragment's class.
     */
    public static final int SHOW_OPERATION = 100, HIDE_OPERATION = 101, REQUEST_WX_SHOW = 102, REQUEST_WX_NOT_SHOW = 103,
            REQUEST_CONTENT_DELETE = 104, REQUEST_SELECT_TEAM_MEMBER = 105, REQUEST_SELECT_TEAM = 106, REQUEST_REFRESH_LIST = 107,
            REQUEST_SEARCH_CONTENT = 108;
    public static final int GET_TYPE_MORE = 1, GET_TYPE_REFRESH = 2;
    @ViewInject(R.id.content_list)
    PullToRefreshListView mContentList;
    @ViewInject(R.id.group_choice_container)
    private ViewGroup mGroupContainer;
    @ViewInject(R.id.company_choice_container)
    private ViewGroup mCompanyContainer;
    @ViewInject(R.id.text_team_member)
    private TextView mTeamMember;
    @ViewInject(R.id.team_member)
    private ViewGroup mTeamMemberContainer;
    @ViewInject(R.id.team)
    private ViewGroup mTeamContainer;
    @ViewInject(R.id.text_team)
    private TextView mTeam;
    private DialogTextListFragment mTeamMemberDialog;
    private DialogTextListFragment mTeamDialog;
    private TeamMemberAdapter mTeamMemberAdapter;
    private TeamAdapter mTeamAdapter;
    /**
     * Team filter sent with every getContent() call; it stays 0 until a team is picked.
     */
    private int teamID;
    private Handler mHandler;
    private ListLoadingTextController mLoadingController;
    /**
     * 服务adapter，文章adapter
     */
    private ServiceContentAdapter mServiceAdapter;
    private ContentSwipeAdapter mContentAdapter;
    /**
     * 当前类型的content列表
     */
    private List<IContent> mContents;
    /**
     * 当前content的信息
     */
    private ContentIndex mContentIndex;
    /**
     * 当前content所属的group类型(普通群组，会员群组，公司群组)
     */
    private int mGroupType;

    /**
     * 空页面
     */
    private EmptyViewFragment mEmptyFragment;
    /**
     * 用于删除文章的确认对话框
     */
    private DialogConfirmFragment mConfirmDialog;
    /**
     * 当前长按的要删除的文章
     */
    private IContent mDeleteContent;
    /**
     * Member filters for getContent(): health-bar lists filter by mUserId and every other type by
     * mSpId, both set from the picked TeamMember in onGetEvent().
     */
    public int mUserId;
    /**
     * The picked team's authorizerAppId, sent with each content request; null until a team is
     * chosen.
     */
    private String mAuthId;
    private int mSpId;
    /**
     * 加载新内容需要的参数
     */
    /**
     * 当前加载页面
     */
    private int mCurrentPage = 1;
    /**
     * 每次加载几条内容
     */
    private int mPageSize = 15;

    /**
     * Retrofit service used only by searchContent(); normal loads go through mApp.mDataFetcher.
     */
    private ContentService mContentService;
    /**
     * Current search keyword; an empty keyword puts the fragment back in normal mode.
     */
    private String mKeyword = "";

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // A pending sticky search event is delivered inside register(), while mContents is still
        // null, so the handler only records mode and keyword and the load at the end of this
        // method picks them up.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        mContentService = RetrofitUtil.getService(ContentService.class);
        initList();
        mLoadingController = new ListLoadingTextController(mContentList, getResources());
        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_INIT);
        // Relies on mGroupType from init(); left at 0 it matches no case and no filter bar is set
        // up.
        initGroupType();
        initDialog();
        // The empty page is a child fragment of this layout; it is handed to the application
        // object before any load starts.
        mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(R.id.empty_fragment);
        mApp.setEmptyViewFragment(mEmptyFragment);
        mContents = new ArrayList<>();
        System.out.println("current mode :   " + mCurrentMode);
        // mCurrentMode is already search here if a sticky search event arrived during register()
        // above.
        if (mCurrentMode == MODE_NORMAL) {
            refreshData();
        } else if (mCurrentMode == MODE_SEARCH) {
            refreshSearchContent(mKeyword);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onOnlyOnceInit() so the destroyed fragment stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    private void initDialog() {
        // The tags set here are what the tag-only checks in onGetEvent() look for when a dialog
        // reports a pick.
        mTeamMemberDialog = new DialogTextListFragment();
        mTeamMemberDialog.setTag(TAG_SELECT_TEAM_MEMBER);
        mConfirmDialog = new DialogConfirmFragment();
        mTeamDialog = new DialogTextListFragment();
        mTeamDialog.setTag(TAG_SELECT_TEAM);
    }

    private void initGroupType() {
        // Type 2 shows the member picker and fetches members, type 3 shows the team picker and
        // fetches teams, type 1 hides both; any other value changes neither container and fetches
        // nothing.
        switch (mGroupType) {
            case 1: // 普通群组
                mGroupContainer.setVisibility(View.GONE);
                mCompanyContainer.setVisibility(View.GONE);
                break;
            case 2: // 会员群组
                mGroupContainer.setVisibility(View.VISIBLE);
                mCompanyContainer.setVisibility(View.GONE);
                getTeamMembers();
                break;
            case 3: // 公司群组
                mGroupContainer.setVisibility(View.GONE);
                mCompanyContainer.setVisibility(View.VISIBLE);
                getTeams();
                break;
        }
    }

    private void initList() {
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
        mContentList.setMode(PullToRefreshBase.Mode.BOTH);
        mContentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mCurrentMode == MODE_NORMAL) {
                    // A pull-down restarts from page 1 in whichever mode is active.
                    refreshData();
                } else if (mCurrentMode == MODE_SEARCH) {
                    refreshSearchContent(mKeyword);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so the loader asks for the next page, e.g. 1 becomes
                // 2 after the first 15 items, and because the list is not cleared the reply is
                // appended.
                mCurrentPage++;
                if (mCurrentMode == MODE_NORMAL) {
                    getContent();
                } else if (mCurrentMode == MODE_SEARCH) {
                    searchContent(mKeyword);
                }
            }
        });
    }

    /**
     * 获取会员团队的会员列表
     */
    private void getTeamMembers() {
        // Members are fetched once at setup; the first reply creates the adapter and later replies
        // update it in place, so the popup keeps using the same adapter.
        mApp.mDataFetcher.getTeamMember(mApp.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<List<TeamMember>> result = GsonConverter.toTeamMemberListResult(response);
                List<TeamMember> teamMembers = result.data;

                if (mTeamMemberAdapter == null) {
                    mTeamMemberAdapter = new TeamMemberAdapter(teamMembers);
                } else {
                    mTeamMemberAdapter.update(teamMembers);
                }
            }
        }, mApp.mErrorListener);
    }

    /**
     * 获取公司团队的团队列表
     */
    private void getTeams() {
        // Same pattern as getTeamMembers(): the team adapter is built on the first reply and
        // updated afterwards.
        mApp.mDataFetcher.getTeam(mApp.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<List<Team>> result = GsonConverter.toTeamListResult(response);
                List<Team> teams = result.data;

                if (mTeamAdapter == null) {
                    mTeamAdapter = new TeamAdapter(teams);
                } else {
                    mTeamAdapter.update(teams);
                }
            }
        }, mApp.mErrorListener);
    }

    /**
     * Must be called before onOnlyOnceInit(), which reads both values to set up the filter bar and
     * the first load.
     */
    public void init(ContentIndex contentIndex, int groupType) {
        mContentIndex = contentIndex;
        mGroupType = groupType;
    }


    /**
     * Reads the check state from whichever adapter handleContentDate() attached: the service
     * adapter for service lists, the swipe adapter for every other type.
     */
    public List<IContent> getSelectedContent() {
        if (mContentIndex.contentType == ContentBaseInfo.TYPE_SERVICE) {
            return mServiceAdapter.getSelectedService();
        } else {
            return mContentAdapter.getSelectedContent();
        }
    }

    /**
     * Only reloads from page 1; the list then shows whatever the server still returns.
     */
    public void deleteSelectedContent() {
        refreshData();
    }

    @Event(value = {R.id.team_member, R.id.team})
    private void teamClick(View v) {
        switch (v.getId()) {
            case R.id.team_member:
                // The popup is anchored to the tapped container and lists the adapter filled by
                // getTeamMembers() or getTeams().
                PopupsManager.showList(mApp.mContext, mTeamMemberContainer, mTeamMemberAdapter, true);
                break;
            case R.id.team:
                PopupsManager.showList(mApp.mContext, mTeamContainer, mTeamAdapter, true);
                break;
        }
    }

    private void refreshSearchContent(String keyword) {
        // Clearing the list and resetting to page 1 makes the next reply replace the results
        // instead of being appended to them.
        mContents.clear();
        mCurrentPage = 1;
        searchContent(keyword);
    }

    /**
     * The body is read as a plain Object, so Gson turns every JSON number into a Double (12
     * becomes 12.0). Re-serialising with this adapter writes whole numbers as integers again (as a
     * long, so a time in milliseconds stays whole) before GsonConverter parses the text; other
     * numbers keep their fraction: 2.5 stays 2.5.
     */
    private void searchContent(String keyword) {
        // Sends the category's English name, group type, keyword and paging; the body comes back
        // as an untyped Object and is turned into text below.
        Call<Object> call = mContentService.search(mApp.getAuthorization(), mContentIndex.contentInfo.contentEngName, mGroupType,
                keyword, mPageSize, mCurrentPage);
        call.enqueue(new RetrofitCallback<Object>() {
            @Override
            public void onResponse(final Call<Object> call, retrofit2.Response<Object> response) {
                Object data = response.body();
                // 返回的数字被解析成Double，重新序列化时转回整数
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                        // The cast to Number keeps the two branches from being promoted to a
                        // common double, which would turn the long back into 12.0.
                        Number value = src % 1 == 0 ? (Number) src.longValue() : src;
                        return new JsonPrimitive(value);
                    }
                });
                Gson gson = gsonBuilder.create();
                String responseData = gson.toJson(data);
                // A reply that arrives after the user left search mode is discarded.
                if (mCurrentMode == MODE_SEARCH) {
                    handleContentDate(responseData);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A failed page is taken back, the refresh ends and the user is told.
                t.printStackTrace();
                mCurrentPage = ListLoadingTextController.pageAfterFailure(mContentList, mCurrentPage);
                Toast.makeText(mApp.mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshData() {
        // Same reset as refreshSearchContent(), for the normal listing.
        mContents.clear();
        mCurrentPage = 1;
        getContent();
    }

    /**
     * 获取新的Content
     */
    private void getContent() {
        // Without init() there is no category, so nothing is requested and the list keeps its
        // state.
        if (mContentIndex != null) {
            // The refreshing indicator is cleared again in handleContentDate() or on an error.
            mContentList.setRefreshing();
            // Every filter goes with each request; mSpId, mUserId and teamID stay 0 and mAuthId
            // null until a team or member is chosen.
            mApp.mDataFetcher.getContent(mApp.mLoginResult.accessToken, mContentIndex.contentInfo.contentEngName, mSpId,
                    mUserId, mGroupType, mCurrentPage, mPageSize, teamID, mAuthId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("mc", response);
                            // Dropped if a search started while this request was in flight.
                            if (mCurrentMode == MODE_NORMAL) {
                                handleContentDate(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // As a failed search: the page is taken back and the refresh ends.
                            mCurrentPage = ListLoadingTextController.pageAfterFailure(mContentList, mCurrentPage);
                            mApp.mEmptyErrorListener.onErrorResponse(error);
                        }
                    });
        }
    }

    private List<IContent> toContentList(List list) {
        // Each element is cast to IContent; an element of a type that does not implement it throws
        // ClassCastException here.
        List contents = new ArrayList();
        for (Object obj : list) {
            contents.add((IContent) obj);
        }
        return contents;
    }

    private void handleContentDate(String response) {
        List<IContent> contents = new ArrayList<>();
        // A content type not listed here leaves contents empty, so the reply is treated as an
        // empty page.
        switch (mContentIndex.contentType) {
            case ContentBaseInfo.TYPE_SERVICE:
                CommonResult<List<Service>> serviceResult = GsonConverter.toCommonResultServiceList(response);
                // A reply that fails to parse or has no data counts as an empty page; the same
                // holds for each case below.
                if (serviceResult != null && serviceResult.data != null) {
                    List<Service> services = serviceResult.data;
                    contents = toContentList(services);
                }
                break;
            case ContentBaseInfo.TYPE_HEALTH_BAR:
                CommonResult<List<HealthBar>> healthBarResult = GsonConverter.toCommonResultHealthyBarList(response);
                if (healthBarResult != null && healthBarResult.data != null) {
                    List<HealthBar> bars = healthBarResult.data;
                    contents = toContentList(bars);
                }
                break;
            case ContentBaseInfo.TYPE_HEALTH_EDU:
                CommonResult<List<HealthEdu>> healthEduResult = GsonConverter.toCommonResultHealthyEduList(response);
                if (healthEduResult != null && healthEduResult.data != null) {
                    List<HealthEdu> edus = healthEduResult.data;
                    contents = toContentList(edus);
                }
                break;
            case ContentBaseInfo.TYPE_KNOWLEDGE:
                CommonResult<List<Knowledge>> knowledgeResult = GsonConverter.toCommonResultKnowledgeList(response);
                if (knowledgeResult != null && knowledgeResult.data != null) {
                    List<Knowledge> knowledges = knowledgeResult.data;
                    contents = toContentList(knowledges);
                }
                break;
            case ContentBaseInfo.TYPE_NOTICE:
                CommonResult<List<Notice>> noticeResult = GsonConverter.toNoticeListResult(response);
                if (noticeResult != null && noticeResult.data != null) {
                    List<Notice> notices = noticeResult.data;
                    contents = toContentList(notices);
                }
                break;
            case ContentBaseInfo.TYPE_NEWS:
                CommonResult<List<News>> newsResult = GsonConverter.toCommonResultNewsList(response);
                if (newsResult != null && newsResult.data != null) {
                    List<News> newses = newsResult.data;
                    contents = toContentList(newses);
                }
                break;

        }
        //没有返回数据
        if (contents.size() == 0) {
            mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NO_MORE);
        } else {
            mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NORMAL);
        }

        // Appended, because a refresh has already cleared mContents and a pull-up wants the
        // earlier pages kept.
        mContents.addAll(contents);
        // The empty page is decided on the whole accumulated list, so it shows only when page 1
        // itself came back empty.
        if (mContents.size() == 0) {
            mEmptyFragment.showType(EmptyViewFragment.EMPTY_CONTENT_LIST);
        } else {
            mEmptyFragment.hide();
        }

        // Each adapter is created and attached once, then updated with the whole list; which one
        // is attached depends on the content type.
        if (mContentIndex.contentType != ContentBaseInfo.TYPE_SERVICE) {
            if (mContentAdapter == null) {
                mContentAdapter = new ContentSwipeAdapter(mApp.mContext, mGroupType, mContents);
                mContentList.setAdapter(mContentAdapter);
            } else {
                mContentAdapter.update(mContents);
            }
        } else {
            if (mServiceAdapter == null) {
                mServiceAdapter = new ServiceContentAdapter(mApp.mContext, mContents);
                mContentList.setAdapter(mServiceAdapter);
            } else {
                mServiceAdapter.update(mContents);
            }
        }

        // When items arrived the refresh indicator is kept for 500 ms more; an empty reply ends it
        // at once.
        if (contents.size() != 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentList.onRefreshComplete();
                }
            }, 500);
        } else {
            mContentList.onRefreshComplete();
        }
    }

    /**
     * 搜索结果要显示
     */
    @Subscribe(sticky = true)
    public void onGetStickyEvent(EventWrapper event) {
        // Handles a keyword posted before this fragment registered as well as later posts.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_SEARCH_CONTENT, false)) {
            mKeyword = (String) event.data;
            // An empty keyword returns to the normal listing, e.g. clearing the search reloads
            // page 1 of the category.
            if (TextUtils.isEmpty(mKeyword)) {
                mCurrentMode = MODE_NORMAL;
                // As below, null only during register() in onOnlyOnceInit(), which then loads.
                if (mContents != null) {
                    refreshData();
                }
            } else {
                mCurrentMode = MODE_SEARCH;
                if (mContents != null) {
                    refreshSearchContent(mKeyword);
                }
            }
        }
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, getClass(), REQUEST_WX_SHOW) || EventWrapper.isMatch(event, getClass(),
                REQUEST_WX_NOT_SHOW)) {
            //微信展示
            IContent iContent = (IContent) event.data;
            MsgNew msg = ContentBase.toMsgNew(iContent);

            final int isShow;
            // The server flag is 0 for REQUEST_WX_NOT_SHOW and 1 for REQUEST_WX_SHOW.
            if (event.requestCode == REQUEST_WX_NOT_SHOW) {
                isShow = 0;
            } else {
                isShow = 1;
            }

            // The reply body is ignored; failures go to the shared error listener.
            mApp.mDataFetcher.setWXShow(mApp.mLoginResult.accessToken, mContentIndex.contentInfo.contentEngName, msg.id,
                    isShow, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, mApp.mErrorListener);
        }
        // Deleting takes two events: this one remembers the item and asks for confirmation, and
        // the dialog's reply, matched by TAG_DELETE_CONTENT below, deletes mDeleteContent.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_CONTENT_DELETE)) {
            //删除内容
            if (isHidden()) {
                return;
            }
            mDeleteContent = (IContent) event.data;
            String msg = "是否要删除" + mDeleteContent.getTitle();
            mConfirmDialog.setContent(msg, TAG_DELETE_CONTENT);
            mConfirmDialog.show(getChildFragmentManager(), TAG_DELETE_CONTENT);
        }
        if (EventWrapper.isMatch(event, TAG_DELETE_CONTENT)) {
            if (isHidden()) {
                return;
            }
            mApp.mDataFetcher.deleteContent(mApp.mLoginResult.accessToken, mDeleteContent.getContentEngName(),
                    mDeleteContent.getId(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            CommonResult<String> result = GsonConverter.toCommonResultString(response);
                            // errCode 0 means the server deleted the item, so the list is reloaded
                            // from page 1.
                            if (result.errCode == 0) {
                                Toast.makeText(mApp.mContext, "删除内容成功", Toast.LENGTH_SHORT).show();
                                refreshData();
                            } else {
                                Toast.makeText(mApp.mContext, "删除内容失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, mApp.mErrorListener);
        }

        // Pick made in the popup list: the popup is closed first, then the filter is applied.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_SELECT_TEAM_MEMBER)) {
            //选择了团队成员
            if (isHidden()) {
                return;
            }
            PopupsManager.showList(mApp.mContext, null, null, false);
            TeamMember teamMember = (TeamMember) event.data;
            // Health-bar lists filter by the member's user ID, every other type by the member's
            // spid.
            if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_HEALTH_BAR) {
                mUserId = teamMember.userID;
            } else {
                mSpId = teamMember.spid;
            }
            mTeamMember.setText(teamMember.name);
            refreshData();
        }
        // Team picked in the popup: closes it, stores the team's app id and team ID and reloads.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_SELECT_TEAM)) {
            if (isHidden()) {
                return;
            }
            PopupsManager.showList(mApp.mContext, null, null, false);
            Team team = (Team) event.data;
            mAuthId = team.authorizerAppId;
            mTeam.setText(team.teamName);
            teamID = team.teamID;
            refreshData();
        }
        // Same team pick as above when it comes from the tagged dialog, which has no popup to
        // close.
        if (EventWrapper.isMatch(event, TAG_SELECT_TEAM)) {
            if (isHidden()) {
                return;
            }
            Team team = (Team) event.data;
            mAuthId = team.authorizerAppId;
            mTeam.setText(team.teamName);
            teamID = team.teamID;
            Log.d("mc", "teamID:" + teamID);
            refreshData();
        }
        // Member pick from the tagged dialog, handled as the popup pick above but without closing
        // a popup.
        if (EventWrapper.isMatch(event, TAG_SELECT_TEAM_MEMBER)) {
            if (isHidden()) {
                return;
            }
            TeamMember teamMember = (TeamMember) event.data;
            if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_HEALTH_BAR) {
                mUserId = teamMember.userID;
            } else {
                mSpId = teamMember.spid;
            }
            mTeamMember.setText(teamMember.name);
            refreshData();
        }
        // A reload request is served even while the fragment is hidden, since this check has no
        // isHidden() guard.
        if(EventWrapper.isMatch(event, getClass(), REQUEST_REFRESH_LIST)){
            refreshData();
        }
    }
}
