/*
 * Fetches the group contacts once, on first initialisation, and shows them as a letter-sorted list
 * with a side bar. A plain empty view is shown by the ListView whenever it has no rows. The
 * response listener parses the string and stops on null. Otherwise it sets each entry's sort
 * letters, converts and sorts them, and creates the adapter on the first response or updates it on
 * later ones. getSelectGroups reads the selection from that adapter.
 */
package com.mitezo.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.mitezo.adapter.ContentGroupAdapter;
import com.mitezo.entity.GroupContact;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.SideBar;
import com.like.sortlist.SortHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 组列表。
 */
@ContentView(R.layout.fragment_group_contact)
public class ContentGroupFragment extends BaseFragment {

    @ViewInject(R.id.dialog)
    private TextView mDialog;
    @ViewInject(R.id.sidebar)
    private SideBar mSideBar;

    @ViewInject(R.id.contact_list)
    private ListView mContactList;
    /** 空视图 */
    @ViewInject(R.id.empty_view)
    private View mEmptyView;

    private ContentGroupAdapter mAdapter;

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // Setting the empty view before any adapter exists lets the ListView switch between rows
        // and the empty view by itself, without the empty-view fragment the contact screen uses.
        mContactList.setEmptyView(mEmptyView);

        getGroupContact();
    }

    /**
     * mAdapter exists only after the first non-null response; before it nothing is selected.
     */
    public List<GroupContact> getSelectGroups() {
        return mAdapter == null ? new ArrayList<GroupContact>() : mAdapter.getSelectedGroup();
    }

    private void getGroupContact() {
        m.mDataFetcher.fetchGroupContact(m.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // parse response
                List<GroupContact> contacts = GsonConverter.toGroupContactList(response);
                // Only null stops here; an empty list still creates or updates the adapter,
                // leaving zero rows so the empty view appears.
                if (contacts == null) {
                    return;
                }
                for (GroupContact contact : contacts) {
                    contact.setSortLetters();
                }
                // sort
                List<BaseSort> sorts = SortHelper.toBaseSortList(contacts);
                SortHelper.sortData(sorts);
                // show
                if (mAdapter == null) {
                    mAdapter = new ContentGroupAdapter(m.mContext, sorts);
                    mContactList.setAdapter(mAdapter);
                    // The side bar is wired only when the adapter is first created, after it has
                    // been set on the list.
                    SortHelper.initSortList(mSideBar, mDialog, mAdapter, mContactList);
                } else {
                    mAdapter.update(sorts);
                }
            }
        }, m.mErrorListener);
    }
}
