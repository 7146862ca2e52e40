/*
 * Shows a pull-to-refresh list of one kind of content (service, health bar, health education,
 * knowledge, notice or news, chosen by mContentIndex) and sends the items the user ticks to
 * ChatActivity. init must set the group type and content index before onOnlyOnceInit, which
 * registers on EventBus, shows the team or member chooser and loads page 1. getContent sends the
 * current filters to m.mDataFetcher and appends each parsed page to mContents, which one of two
 * adapters shows. Team or member picks arrive as EventBus events, change a filter and restart at
 * page 1; sendClick posts the selection as a sticky event.
 */
package com.mitezo.fragments;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitezo.adapter.SendContentAdapter;
import com.mitezo.adapter.ServiceContentAdapter;
import com.mitezo.adapter.Team;
import com.mitezo.adapter.TeamAdapter;
import com.mitezo.adapter.TeamMemberAdapter;
import com.mitezo.dialog.DialogTextListFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.HealthBar;
import com.mitezo.entity.HealthEdu;
import com.mitezo.entity.IContent;
import com.mitezo.entity.Knowledge;
import com.mitezo.entity.News;
import com.mitezo.entity.Notice;
import com.mitezo.entity.Service;
import com.mitezo.entity.TeamMember;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.ChatActivity;
import com.mitezo.serviceprovider.R;
import com.mitezo.utils.ListLoadingTextController;
import com.mitezo.utils.PopupsManager;
import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_send_content)
public class ChatContentFragment extends BaseFragment {
    @ViewInject(R.id.content_list)
    private PullToRefreshListView mContentList;
    private SendContentAdapter mAdapter;
    /**
     * Every item loaded across pages; refreshData clears it, each response appends to it, and the
     * adapters are handed this same list.
     */
    private List<IContent> mContents;

    /**
     * 1-based page number sent with each request: refreshData resets it to 1, a pull-up adds one
     * before fetching, and the error path takes it back.
     */
    private int mCurrentPage = 1;
    /**
     * Member filters sent with each request; a member pick sets mUserId for health-bar content and
     * mSpId for every other type, and 0 goes out until then.
     */
    public int mSpId = 0;
    public int mUserId = 0;
    public int mPageSize = 15;
    /**
     * Team filter sent as the auth id; the literal text "null" goes out until a team pick replaces
     * it with the team's authorizerAppId.
     */
    public String mAuthId = "null";

    private Handler mHandler;
    private ListLoadingTextController mLoadingController;

    private EmptyViewFragment mEmptyFragment;
    public ContentIndex mContentIndex;
    /**
     * Set by init, read by initGroupType to choose a selector, and sent with every content
     * request.
     */
    private int mGroupType;
    /**
     * Selected team id, sent with each request; 0 until a team event sets it.
     */
    private int teamID;

    /**
     * onGetEvent matches REQUEST_SELECT_TEAM_MEMBER and REQUEST_SELECT_TEAM against events
     * addressed to NewContentFragment.
     */
    public final static int REQUEST_REFRESH_LIST = 107, REQUEST_SELECT_TEAM_MEMBER = 105, REQUEST_SELECT_TEAM = 106, REQUEST_SEARCH_CONTENT = 108;

    @ViewInject(R.id.team)
    private ViewGroup mTeamContainer;
    @ViewInject(R.id.team_member)
    private ViewGroup mTeamMemberContainer;

    @ViewInject(R.id.company_choice_container)
    private ViewGroup mCompanyContainer;
    @ViewInject(R.id.group_choice_container)
    private ViewGroup mGroupContainer;

    @ViewInject(R.id.text_team)
    private TextView mTeam;
    @ViewInject(R.id.text_team_member)
    private TextView mTeamMember;


    /**
     * Stores what initGroupType and getContent read, so it must run before the fragment's one-time
     * init; the overload further down does the same with its arguments in the other order.
     */
    public void init(int groupType, ContentIndex mContentIndex) {
        mGroupType = groupType;
        this.mContentIndex = mContentIndex;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Registering first lets team and member selection events reach onGetEvent.
        EventBus.getDefault().register(this);

        // The controller, handler and list must exist before refreshData, because the response
        // callback uses all three.
        mLoadingController = new ListLoadingTextController(mContentList, getResources());
        mHandler = new Handler();
        mContents = new ArrayList<>();

        mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(R.id.empty_fragment);
        // m's error listener shows a network error in it.
        m.setEmptyViewFragment(mEmptyFragment);

        // Shows the chooser for the group type and starts its team or member request alongside the
        // content request.
        initGroupType();


        refreshData();

        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_INIT);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which asks for the next
        // page and appends it.
        mContentList.setMode(PullToRefreshBase.Mode.BOTH);
        mContentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mCurrentPage++;
                getContent();
            }
        });


    }

    //  1全部，2个人，3团队
    private void initGroupType() {
        // Any value other than 1, 2 or 3 leaves both containers as the layout has them and fetches
        // nothing.
        switch (mGroupType) {
            case 1:
                mGroupContainer.setVisibility(View.GONE);
                mCompanyContainer.setVisibility(View.GONE);
                break;
            // Type 2 shows the member chooser and loads members; type 3 shows the team chooser and
            // loads teams.
            case 2:
                mGroupContainer.setVisibility(View.VISIBLE);
                mCompanyContainer.setVisibility(View.GONE);
                getTeamMembers();
                break;
            case 3:
                mGroupContainer.setVisibility(View.GONE);
                mCompanyContainer.setVisibility(View.VISIBLE);
                getTeams();
                break;
        }

    }


    /**
     * Fetches members for the chooser; the first reply builds mTeamMemberAdapter and later replies
     * update it, so before any reply teamClick hands showList a null adapter.
     */
    private void getTeamMembers() {
        m.mDataFetcher.getTeamMember(m.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<List<TeamMember>> result = GsonConverter.toTeamMemberListResult(response);
                List<TeamMember> data = result.data;
                if (mTeamMemberAdapter == null) {
                    mTeamMemberAdapter = new TeamMemberAdapter(data);
                } else {
                    mTeamMemberAdapter.update(data);
                }

            }
        }, m.mErrorListener);
    }

    /**
     * Same pattern as getTeamMembers, filling mTeamAdapter with the team list.
     */
    private void getTeams() {
        m.mDataFetcher.getTeam(m.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<List<Team>> result = GsonConverter.toTeamListResult(response);
                List<Team> data = result.data;
                if (mTeamAdapter == null) {
                    mTeamAdapter = new TeamAdapter(data);
                } else {
                    mTeamAdapter.update(data);
                }

            }
        }, m.mErrorListener);
    }

    /**
     * Same as init(int, ContentIndex) with the arguments swapped.
     */
    public void init(ContentIndex contentIndex, int groupType) {
        mContentIndex = contentIndex;
        mGroupType = groupType;
    }

    /**
     * Clearing the list before fetching page 1 makes the next response replace the shown items
     * instead of adding to them.
     */
    private void refreshData() {
        mCurrentPage = 1;
        if (mContents != null) mContents.clear();
        getContent();
    }

    /**
     * Collects ticked items from the adapter the content type uses: ServiceContentAdapter for
     * services, SendContentAdapter otherwise. An empty selection only shows a toast; otherwise the
     * list goes to ChatActivity as a sticky event, which EventBus keeps for a subscriber that
     * registers later, and the hosting activity is finished.
     */
    @Event(R.id.complete_btn_bar)
    private void sendClick(View v) {

        List<IContent> selectContent = new ArrayList<>();
        // Before a page has loaded there is no adapter, and nothing is selected.
        if (mContentIndex.contentType != ContentBaseInfo.TYPE_SERVICE) {
            if (mAdapter != null) selectContent = mAdapter.getSelectContents();
        } else if (mServiceAdapter != null) {
            Log.d("mc88","getSelectedService");
            selectContent = mServiceAdapter.getSelectedService();
            Log.d("mc88","size:"+selectContent.size());
            if (selectContent.size() != 0) {
                Log.d("mc88",selectContent.get(0).getContentName());
            }
        }
        if (selectContent == null || selectContent.size() == 0) {
            Toast.makeText(m.mContext, "请选择要发送的项", Toast.LENGTH_SHORT).show();
        } else {
            EventBus.getDefault().postSticky(new EventWrapper(selectContent, ChatActivity.class, ChatActivity.REQUEST_GET_CONTENTS));
            getActivity().finish();
        }
    }

    /**
     * Tag strings matched in onGetEvent; the two select tags carry the same Team and TeamMember
     * payloads as the request-code events.
     */
    public static final String TAG_DELETE_CONTENT = "delete_content", TAG_SELECT_TEAM_MEMBER = "select_team_member", TAG_SELECT_TEAM = "select_team";


    /**
     * Handles picks in four branches: two match events addressed to NewContentFragment with a
     * request code and also close the open popup list, two match a tag string and leave it. A
     * hidden fragment returns on the first matching branch, so only a visible instance changes its
     * filters. Each pick sets a filter, shows the chosen name and reloads from page 1.
     */
    @Subscribe
    public void onGetEvent(EventWrapper event) {
        if (EventWrapper.isMatch(event, NewContentFragment.class, REQUEST_SELECT_TEAM_MEMBER)) {//选择成员
            if (isHidden()) return;
            PopupsManager.showList(m.mContext, null, null, false);
            TeamMember data = (TeamMember) event.data;
            // Health-bar content filters by the member's userID, every other type by spid; picking
            // a member with userID 7 for health bar sends mUserId 7 while mSpId keeps its old
            // value.
            if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_HEALTH_BAR) {
                mUserId = data.userID;
            } else {
                mSpId = data.spid;
            }
            mTeamMember.setText(data.name);
            refreshData();
        }
        if (EventWrapper.isMatch(event, NewContentFragment.class, REQUEST_SELECT_TEAM)) {//选择团队
            if (isHidden()) return;
            PopupsManager.showList(m.mContext, null, null, false);
            Team data = (Team) event.data;
            // Both the auth id and the team id become request filters.
            mAuthId = data.authorizerAppId;
            mTeam.setText(data.teamName);
            teamID = data.teamID;
            refreshData();
        }
        if (EventWrapper.isMatch(event, TAG_SELECT_TEAM)) {//选择团队
            if (isHidden()) return;
            Team data = (Team) event.data;
            mAuthId = data.authorizerAppId;
            mTeam.setText(data.teamName);
            teamID = data.teamID;
            Log.d("mc", "teamID:"+teamID);
            refreshData();
        }
        if (EventWrapper.isMatch(event, TAG_SELECT_TEAM_MEMBER)) {//选择成员
            if (isHidden()) return;
            TeamMember data = (TeamMember) event.data;
            if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_HEALTH_BAR) {
                mUserId = data.userID;
            } else {
                mSpId = data.spid;
            }
            mTeamMember.setText(data.name);
            refreshData();
        }

    }


    private TeamMemberAdapter mTeamMemberAdapter;
    private DialogTextListFragment mTeamMemberDialog;
    private TeamAdapter mTeamAdapter;
    private DialogTextListFragment mTeamDialog;


    /**
     * Opens the member or team chooser as a popup anchored at the tapped container, showing the
     * adapter built from the last reply.
     */
    @Event({R.id.team_member, R.id.team})
    private void teamClick(View view) {
        switch (view.getId()) {
            case R.id.team_member:
                PopupsManager.showList(m.mContext, mTeamMemberContainer, mTeamMemberAdapter, true);
                break;
            case R.id.team:
                PopupsManager.showList(m.mContext, mTeamContainer, mTeamAdapter, true);
                break;
        }
    }

    /**
     * Made on the first service-type page and reused after; sendClick reads service selections
     * from it.
     */
    private ServiceContentAdapter mServiceAdapter;

    /**
     * Requests mCurrentPage with all current filters; does nothing while mContentIndex is null.
     */
    private void getContent() {
        if (mContentIndex != null) {

            m.mDataFetcher.getContent(m.mLoginResult.accessToken, mContentIndex.contentInfo.contentEngName, mSpId, mUserId, mGroupType, mCurrentPage, mPageSize, teamID, mAuthId, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("mc88",response);
                    List<IContent> contents = new ArrayList<>();
                    // The content type picks the Gson conversion; a null result, null data or an
                    // unlisted type leaves contents empty, which is then treated as the last page.
                    switch (mContentIndex.contentType) {
                        case ContentBaseInfo.TYPE_SERVICE://服务项
                            CommonResult<List<Service>> serviceResult = GsonConverter.toCommonResultServiceList(response);
                            if (serviceResult == null || serviceResult.data == null) break;
                            List<Service> servicesResult = serviceResult.data;
                            contents = toContentList(servicesResult);
                            break;
                        case ContentBaseInfo.TYPE_HEALTH_BAR://健康指南
                            CommonResult<List<HealthBar>> healthBarResult = GsonConverter.toCommonResultHealthyBarList(response);
                            if (healthBarResult == null || healthBarResult.data == null) break;
                            List<HealthBar> healthBarsResult = healthBarResult.data;
                            contents = toContentList(healthBarsResult);
                            break;
                        case ContentBaseInfo.TYPE_HEALTH_EDU://健康宣教
                            CommonResult<List<HealthEdu>> healthEduResult = GsonConverter.toCommonResultHealthyEduList(response);
                            if (healthEduResult == null || healthEduResult.data == null) break;
                            List<HealthEdu> healthEdusResult = healthEduResult.data;
                            contents = toContentList(healthEdusResult);
                            break;
                        case ContentBaseInfo.TYPE_KNOWLEDGE://微课堂
                            CommonResult<List<Knowledge>> knowledgeResult = GsonConverter.toCommonResultKnowledgeList(response);
                            if (knowledgeResult == null || knowledgeResult.data == null) break;
                            List<Knowledge> knowledgesResult = knowledgeResult.data;
                            contents = toContentList(knowledgesResult);
                            break;
                        case ContentBaseInfo.TYPE_NOTICE://系统消息
                            CommonResult<List<Notice>> noticeResult = GsonConverter.toNoticeListResult(response);
                            if (noticeResult == null || noticeResult.data == null) break;
                            List<Notice> notices = noticeResult.data;
                            contents = toContentList(notices);
                            break;
                        case ContentBaseInfo.TYPE_NEWS://健康资讯
                            CommonResult<List<News>> newsResult = GsonConverter.toCommonResultNewsList(response);
                            if (newsResult == null || newsResult.data == null) break;
                            List<News> newsesResult = newsResult.data;
                            contents = toContentList(newsesResult);
                            break;

                    }
                    // An empty page marks the list as having no more; pages of 15 and 4 give 19
                    // items, and a third, empty page sets NO_MORE while the 19 stay.
                    if (contents.size() == 0) {
                        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NO_MORE);
                    } else {
                        mLoadingController.setPullState(ListLoadingTextController.STATE.PULL_STATE_NORMAL);
                    }

                    // The empty view depends on the whole list, not this page, so an empty later
                    // page keeps earlier items on screen.
                    mContents.addAll(contents);
                    if (mContents.size() == 0) {
                        mEmptyFragment.showType(EmptyViewFragment.EMPTY_CONTENT_LIST);
                    } else {
                        mEmptyFragment.hide();
                    }
                    // Each adapter is made and bound once, then given the same mContents list on
                    // later pages.
                    if (mContentIndex.contentType != ContentBaseInfo.TYPE_SERVICE) {
                        if (mAdapter == null) {
                            mAdapter = new SendContentAdapter(m.mContext, mContents);
                            mContentList.setAdapter(mAdapter);
                        } else {
                            mAdapter.update(mContents);
                        }
                    } else {
                        if (mServiceAdapter == null) {
                            mServiceAdapter = new ServiceContentAdapter(m.mContext, mContents);
                            mContentList.setAdapter(mServiceAdapter);
                        } else {
                            mServiceAdapter.update(mContents);
                        }
                    }

                    // A page with items ends the refresh animation after 1000 ms; an empty page
                    // ends it at once.
                    if (contents.size() != 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContentList.onRefreshComplete();
                            }
                        }, 1000);
                    } else {
                        mContentList.onRefreshComplete();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed page is taken back and the refresh ends.
                    mCurrentPage = ListLoadingTextController.pageAfterFailure(mContentList, mCurrentPage);
                    m.mEmptyErrorListener.onErrorResponse(error);
                }
            });
        }
    }

    /**
     * Casts each element of the raw list to IContent; every entity type passed here must implement
     * it, or the cast throws ClassCastException.
     */
    private List<IContent> toContentList(List datas) {
        List<IContent> contents = new ArrayList<>();
        for (Object data : datas) {
            contents.add((IContent) data);
        }
        return contents;
    }

}
