/*
 * Lists the members of one group in an alphabet-indexed list, either all of them or only those
 * recently added. setGroupType must supply the group and type before onOnlyOnceInit, which reads
 * mGroup.id for the request. In the all mode the member list is bound and its count posted to
 * GroupManageActivity, and then the recent request runs only to post its own count. In the recent
 * mode that request alone runs and binds its list. Request errors go to m.mErrorListener.
 */
package com.mitezo.fragments;

import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.mitezo.adapter.ManageGroupAdapter;
import com.mitezo.entity.Contact;
import com.mitezo.entity.GroupContact;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.GroupManageActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.sortlist.BaseSort;
import com.like.sortlist.SideBar;
import com.like.sortlist.SortHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_group_manage)
public class GroupManageFragment extends BaseFragment
{
    @ViewInject(R.id.contact_list)
    ListView mList;
    @ViewInject(R.id.sidebar)
    SideBar mSideBar;
    @ViewInject(R.id.dialog)
    TextView mDialog;

    private GroupContact mGroup;
    private ManageGroupAdapter mGroupAdapter;
    private int mType = TYPE_ALL;// 0 所有群成员；1 最近加入的用户

    public final static int TYPE_ALL = 0;
    public final static int TYPE_RECENT = 1;

    @Override
    protected void onOnlyOnceInit()
    {
        super.onOnlyOnceInit();
        if (mType == TYPE_ALL)
        {
            getGroupMembers();
        } else
        {
            getRecentAddGroupMembers();
        }
    }

    /**
     * Call this before the fragment initialises; the group must not be null, because its id is
     * read by the first request.
     */
    public void setGroupType(GroupContact group, int type)
    {
        mGroup = group;
        mType = type;
    }

    private void getGroupMembers()
    {
        m.mDataFetcher.fetchGetGroupMembers(m.mLoginResult.accessToken, mGroup.id, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                List<Contact> contacts = GsonConverter.toContactList(response);
                // A null parse result stops here: no count is posted, no list is bound and no
                // recent request is made.
                if (contacts != null)
                {
                    EventBus.getDefault().post(new EventWrapper(contacts.size(), GroupManageActivity.class, GroupManageActivity.REQUEST_ALL_COUNT));
                    for (Contact contact : contacts)
                    {
                        // Sort letters are set on every contact before conversion, sorting and
                        // binding. initSortList then wires the side bar, its letter dialog, the
                        // adapter and the list together.
                        contact.setSortLetters();
                    }
                    List<BaseSort> sorts = SortHelper.toBaseSortList(contacts);
                    SortHelper.sortData(sorts);

                    mGroupAdapter = new ManageGroupAdapter(m, mGroup, sorts);
                    SortHelper.initSortList(mSideBar, mDialog, mGroupAdapter, mList);
                    // Chained so the recent-member count is also posted; the list stays with all
                    // members.
                    getRecentAddGroupMembers();
                }
            }
        }, m.mErrorListener);
    }

    /**
     * Public, so it can also run on its own. When the response parses, it posts the recent count,
     * but it binds the list only in the recent mode.
     */
    public void getRecentAddGroupMembers()
    {
        m.mDataFetcher.fetchLatelyGroup(m.mLoginResult.accessToken, mGroup.id, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                List<Contact> recentlyAdd = GsonConverter.toContactList(response);
                if (recentlyAdd == null)
                {
                    return;
                }
                // 发布最近加入的成员数
                EventBus.getDefault().post(new EventWrapper(recentlyAdd.size(), GroupManageActivity.class, GroupManageActivity.REQUEST_RECENT_COUNT));

                for (Contact bean : recentlyAdd)
                {
                    bean.setSortLetters();
                }
                List<BaseSort> sorts = SortHelper.toBaseSortList(recentlyAdd);
                SortHelper.sortData(sorts);

                // Only the recent tab binds them; the all tab only wanted the count.
                if (mList != null && mType == TYPE_RECENT)
                {
                    mGroupAdapter = new ManageGroupAdapter(m, mGroup, sorts);
                    SortHelper.initSortList(mSideBar, mDialog, mGroupAdapter, mList);
                }
            }
        }, m.mErrorListener);
    }
}
