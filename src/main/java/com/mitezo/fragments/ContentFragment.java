/*
 * Shows one content category, picked by the content type of the ContentIndex given to init: a
 * swipeable list for personal, group or company content, or a plain list for services.
 * onOnlyOnceInit uses mContentIndex and mGroupType to pick the list, size the swipe offset and
 * show the team or member picker, and it starts the team and member requests. Data is reloaded on
 * every resume through the inherited refreshData. The overridden showList puts a content list into
 * the adapter that matches the type. User actions arrive as EventBus events: show/hide toggles,
 * delete requests and their confirmation, and team or member picks.
 */
package com.mitezo.fragments;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.mitezo.adapter.ContentListAdapter2;
import com.mitezo.adapter.ServiceContentAdapter;
import com.mitezo.adapter.Team;
import com.mitezo.dialog.DialogConfirmFragment;
import com.mitezo.dialog.DialogTextListFragment;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.ContentBase;
import com.mitezo.entity.ContentBaseInfo;
import com.mitezo.entity.ContentIndex;
import com.mitezo.entity.IContent;
import com.mitezo.entity.MsgNew;
import com.mitezo.entity.TeamMember;
import com.mitezo.entity.TextBase;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.likeutils.device.DensityUtils;
import com.like.likeutils.device.ScreenUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 网格内容页面。分为普通和服务。
 */
@ContentView(R.layout.fragment_content_personal)
@SuppressLint("InflateParams")
public class ContentFragment extends ContentBaseFragment {

    /**
     * The same strings are set on the dialogs through setTag or setContent and matched in
     * onGetEvent to choose the branch that handles an event.
     */
    public static final String TAG_DELETE_CONTENT = "delete_content";
    public static final String TAG_SELECT_TEAM = "select_team";
    public static final String TAG_SELECT_TEAM_MEMBER = "select_team_member";

    /**
     * The REQUEST_* codes are matched against this class with EventWrapper.isMatch;
     * REQUEST_WX_SHOW sends isShow 1, REQUEST_WX_NOT_SHOW sends 0, and REQUEST_CONTENT_DELETE
     * opens the delete confirmation.
     */
    public static final int SHOW_OPERATION = 100;
    public static final int HIDE_OPERATION = 101;
    public static final int REQUEST_WX_SHOW = 102;
    public static final int REQUEST_WX_NOT_SHOW = 103;
    public static final int REQUEST_CONTENT_DELETE = 104;

    @ViewInject(R.id.content_list)
    private SwipeListView mContentList;
    @ViewInject(R.id.service_list)
    private ListView mServiceList;
    private ContentListAdapter2 mAdapter;
    private ServiceContentAdapter mServiceAdapter;

    private ContentIndex mContentIndex;
    private int mGroupType;// 1：个人；2：小组；3：企业

    private EmptyViewFragment mEmptyFragment;

    private DialogConfirmFragment mConfirmDialog;
    /**
     * Holds the content awaiting confirmation: it is set when the delete request event arrives and
     * read when the TAG_DELETE_CONTENT event comes back.
     */
    private IContent mDeleteContent;

    @ViewInject(R.id.text_team)
    private TextView mTeam;
    /**
     * 小组选择组的控件
     */
    @ViewInject(R.id.group_choice_container)
    private ViewGroup mGroupContainer;
    /**
     * 企业选择成员的控件
     */
    @ViewInject(R.id.company_choice_container)
    private ViewGroup mCompanyContainer;
    @ViewInject(R.id.text_team_member)
    private TextView mTeamMember;

    private DialogTextListFragment mTeamMemberDialog;
    private DialogTextListFragment mTeamDialog;

    /**
     * Must be called before onOnlyOnceInit, which dereferences mContentIndex; groupType is also
     * passed to ContentListAdapter2 in showList.
     */
    public void init(ContentIndex contentIndex, int groupType) {
        mContentIndex = contentIndex;
        mGroupType = groupType;
    }

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(
                R.id.empty_fragment);
        m.setEmptyViewFragment(mEmptyFragment);

        if (mContentIndex.contentInfo.contentType != ContentBaseInfo.TYPE_SERVICE) {
            // 个人、小组、企业
            mServiceList.setVisibility(View.GONE);
            mContentList.setVisibility(View.VISIBLE);

            // The px size is converted to dp and cast to int, doubled, then converted back to px,
            // so the left offset leaves room for two buttons; e.g. 80 dp buttons on a 1080 px-wide
            // screen at 3 px per dp give 1080 − 480 = 600 px.
            int buttonWidth = getResources().getDimensionPixelSize(
                    R.dimen.swipe_button_width);
            buttonWidth = (int) DensityUtils.px2dp(m.mContext, buttonWidth);

            int screenWidth = ScreenUtils.getScreenWidth(m.mContext);
            int buttonWidth2 = DensityUtils.dp2px(m.mContext, buttonWidth * 2);

            mContentList.setOffsetLeft(screenWidth - buttonWidth2);
        } else {
            // 服务
            mContentList.setVisibility(View.GONE);
            mServiceList.setVisibility(View.VISIBLE);
        }

        // Registered once here and unregistered in onDestroy, so events reach this instance even
        // while it is not visible; the getUserVisibleHint checks in onGetEvent depend on that.
        EventBus.getDefault().register(this);
        // The dialogs are created before getTeamMembers and getTeams start, because those
        // responses call setTexts on them.
        mTeamMemberDialog = new DialogTextListFragment();
        mTeamMemberDialog.setTag(TAG_SELECT_TEAM_MEMBER);
        mConfirmDialog = new DialogConfirmFragment();

        mTeamDialog = new DialogTextListFragment();
        mTeamDialog.setTag(TAG_SELECT_TEAM);

        // The inherited init receives whichever list was made visible above.
        if (mContentIndex.contentInfo.contentType != ContentBaseInfo.TYPE_SERVICE) {
            // 个人、小组、企业
            init(mContentList, mContentIndex, mGroupType);
        } else {
            // 服务
            init(mServiceList, mContentIndex, mGroupType);
        }

        initGroupType();
        getTeamMembers();
        getTeams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading is shown before every refreshData; showList ends by calling showLoading(false).
        m.showLoading(true);
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetEvent(EventWrapper event) {
        // All ContentFragment instances match this event, so only the visible one sends the
        // request, for its own content type; the response is ignored.
        if (EventWrapper.isMatch(event, getClass(), REQUEST_WX_SHOW)
                || EventWrapper.isMatch(event, getClass(), REQUEST_WX_NOT_SHOW)) {
            if (!getUserVisibleHint()) {
                return;
            }
            // event.data must be the toggled IContent; it is converted to MsgNew only to get the
            // id sent with the request.
            IContent iContent = (IContent) event.data;
            MsgNew msg = ContentBase.toMsgNew(iContent);
            int isShow = event.requestCode == REQUEST_WX_NOT_SHOW ? 0 : 1;

            m.mDataFetcher.setWXShow(m.mLoginResult.accessToken, mContentIndex.contentInfo.contentEngName, msg.id,
                    isShow, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, m.mErrorListener);
        }

        if (EventWrapper.isMatch(event, getClass(), REQUEST_CONTENT_DELETE)) {
            if (!getUserVisibleHint()) {
                return;
            }
            // The content is kept in mDeleteContent, and the dialog's content carries
            // TAG_DELETE_CONTENT, which the confirmation branch below matches.
            mDeleteContent = (IContent) event.data;
            String msg = "是否要删除" + mDeleteContent.getTitle();
            mConfirmDialog.setContent(msg, TAG_DELETE_CONTENT);
            mConfirmDialog.show(getChildFragmentManager(), TAG_DELETE_CONTENT);
        }

        // This branch uses the saved mDeleteContent, so a REQUEST_CONTENT_DELETE event must have
        // come first.
        if (EventWrapper.isMatch(event, TAG_DELETE_CONTENT)) {
            if (!getUserVisibleHint()) {
                return;
            }
            m.mDataFetcher.deleteContent(m.mLoginResult.accessToken, mDeleteContent.getContentEngName(),
                    mDeleteContent.getId(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                CommonResult<String> result = GsonConverter.toCommonResultString(response);
                                // On errCode 0, any opened swipe row is closed and the data is
                                // reloaded; any other code only shows a failure toast.
                                if (result.errCode == 0) {
                                    Toast.makeText(m.mContext, "删除内容成功", Toast.LENGTH_SHORT).show();
                                    mContentList.closeOpenedItems();
                                    refreshData();
                                } else {
                                    Toast.makeText(m.mContext, "删除内容失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                    }, m.mErrorListener);
        }

        // 选择组
        if (EventWrapper.isMatch(event, TAG_SELECT_TEAM)) {
            if (!getUserVisibleHint()) {
                return;
            }
            // A picked team updates the auth id through setAuthId and the label; no reload is
            // started in this branch.
            Team team = (Team) event.data;
            setAuthId(team.authorizerAppId);
            mTeam.setText(team.name);
        }

        // 选择成员
        if (EventWrapper.isMatch(event, TAG_SELECT_TEAM_MEMBER)) {
            if (!getUserVisibleHint()) {
                return;
            }
            // A picked member updates the SP id and the label; like the team branch, no reload
            // starts here.
            TeamMember tm = (TeamMember) event.data;
            setSPId(tm.spid);
            mTeamMember.setText(tm.name);
        }
    }

    /**
     * Only 1, 2 and 3 change visibility; any other group type leaves both picker containers as the
     * layout sets them.
     */
    private void initGroupType() {
        switch (mGroupType) {
        case 1:
            mGroupContainer.setVisibility(View.GONE);
            mCompanyContainer.setVisibility(View.GONE);
            break;
        case 2:
            mGroupContainer.setVisibility(View.VISIBLE);
            mCompanyContainer.setVisibility(View.GONE);
            break;
        case 3:
            mGroupContainer.setVisibility(View.GONE);
            mCompanyContainer.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Event({ R.id.team, R.id.team_member })
    private void teamClick(View v) {
        switch (v.getId()) {
        case R.id.team:
            // 选择组
            mTeamDialog.show(getChildFragmentManager(), "team");
            break;
        case R.id.team_member:
            // 选择成员
            mTeamMemberDialog.show(getChildFragmentManager(), "team_members");
            break;
        }
    }

    /**
     * 获取企业成员
     */
    private void getTeamMembers() {
        m.mDataFetcher.getTeamMember(m.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each TeamMember is added to a TextBase list for the dialog, which the assignment
                // allows only because TeamMember is a TextBase subtype.
                CommonResult<List<TeamMember>> result = GsonConverter.toTeamMemberListResult(response);
                List<TeamMember> teamMembers = result.data;
                List<TextBase> texts = new ArrayList<TextBase>();
                for (TeamMember tm : teamMembers) {
                    texts.add(tm);
                }
                mTeamMemberDialog.setTexts(texts);
            }
        }, m.mErrorListener);
    }

    /**
     * 获取群组
     */
    private void getTeams() {
        m.mDataFetcher.getTeam(m.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonResult<List<Team>> result = GsonConverter.toTeamListResult(response);
                List<Team> teams = result.data;
                List<TextBase> texts = new ArrayList<TextBase>();
                for (Team team : teams) {
                    // team.init runs on each team before it is listed, while team members are
                    // added as they are.
                    team.init();
                    texts.add(team);
                }
                mTeamDialog.setTexts(texts);
            }
        }, m.mErrorListener);
    }

    /**
     * Reads the selection from the adapter that matches the content type; that adapter is created
     * by the first showList call.
     */
    public List<IContent> getSelectedContent() {
        if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_SERVICE) {
            return mServiceAdapter.getSelectedService();
        } else {
            return mAdapter.getSelectedContent();
        }
    }

    @Override
    protected void showList(List<IContent> contents) {
        // For null or empty input the existing adapter is cleared and EMPTY_CONTACT_CONTENT is
        // shown, but execution continues, so a first empty result still creates an adapter from
        // that input.
        if (contents == null || contents.size() == 0) {
            if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_SERVICE) {
                if (mServiceAdapter != null) {
                    mServiceAdapter.clear();
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
            }
            mEmptyFragment.showType(EmptyViewFragment.EMPTY_CONTACT_CONTENT);
        } else {
            mEmptyFragment.hide();
        }

        if (mContentIndex.contentInfo.contentType == ContentBaseInfo.TYPE_SERVICE) {
            if (mServiceAdapter == null) {
                mServiceAdapter = new ServiceContentAdapter(m.mContext, contents);
                mServiceList.setAdapter(mServiceAdapter);
            } else {
                mServiceAdapter.update(contents);
            }
        } else {
            if (mAdapter == null) {
                mAdapter = new ContentListAdapter2(m.mContext, mGroupType, contents);
                mContentList.setAdapter(mAdapter);
            } else {
                mAdapter.update(contents);
            }
        }

        // Loading is turned off only here, after the matching adapter has been created or updated.
        m.showLoading(false);
    }
}
