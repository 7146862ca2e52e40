/*
 * Loads the user's contacts once, on first initialisation, and shows them in a letter-indexed list
 * with a side bar, while an embedded empty-view fragment covers the empty case. All the work
 * happens in the network response listener: it parses the string, then either shows the empty
 * state and stops, or hides it. It then sets each contact's sort letters, converts and sorts the
 * list, and creates the adapter on first use or updates it afterwards. getSelectedContacts reads
 * the selection back from that adapter.
 */
package com.mitezo.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.mitezo.adapter.SendContentContactAdapter;
import com.mitezo.entity.Contact;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.SideBar;
import com.like.sortlist.SortHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_content_contact)
public class ContentContactFragment extends BaseFragment {

    @ViewInject(R.id.dialog)
    private TextView mDialog;
    @ViewInject(R.id.sidebar)
    private SideBar mSideBar;

    @ViewInject(R.id.contact_list)
    private ListView mContactList;

    private SendContentContactAdapter mAdapter;

    private EmptyViewFragment mEmptyFragment;

    @Override
    protected void onOnlyOnceInit() {
        super.onOnlyOnceInit();
        // The empty-view fragment is found among the child fragments and passed to
        // setEmptyViewFragment before the request starts, so it exists when the listener calls
        // showType or hide.
        mEmptyFragment = (EmptyViewFragment) getChildFragmentManager().findFragmentById(R.id.empty_fragment);
        m.setEmptyViewFragment(mEmptyFragment);
        getAllContact();
    }

    @Event(value = R.id.contact_list, type = AdapterView.OnItemClickListener.class)
    private void contactListClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * mAdapter is created only by the first non-empty response; before it nothing is selected.
     */
    public List<Contact> getSelectedContacts() {
        return mAdapter == null ? new ArrayList<Contact>() : mAdapter.getSelectedContacts();
    }

    private void getAllContact() {
        m.showLoading(true, 1000L);
        m.mDataFetcher.fetchAllContact(m.mLoginResult.accessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                m.showLoading(false);
                // parse response
                List<Contact> contacts = GsonConverter.toContactList(response);
                // A null or zero-length parse result shows EMPTY_CONTACT_LIST and returns early,
                // so an adapter that already exists keeps its previous rows.
                if (contacts == null || contacts.size() == 0) {
                    mEmptyFragment.showType(EmptyViewFragment.EMPTY_CONTACT_LIST);
                    return;
                } else {
                    mEmptyFragment.hide();
                }
                for (Contact contact : contacts) {
                    // Sort letters are set on every contact before toBaseSortList and sortData
                    // run, so the sort step sees letters on each entry.
                    contact.setSortLetters();
                }
                // sort
                List<BaseSort> sorts = SortHelper.toBaseSortList(contacts);
                SortHelper.sortData(sorts);
                // show
                if (mAdapter == null) {
                    // The side bar and its dialog are wired to the list only when the adapter is
                    // first created; later responses pass the new data to update.
                    mAdapter = new SendContentContactAdapter(m.mContext, sorts);
                    SortHelper.initSortList(mSideBar, mDialog, mAdapter, mContactList);
                    mContactList.setAdapter(mAdapter);
                } else {
                    mAdapter.update(sorts);
                }
            }
        }, m.mEmptyErrorListener);
    }
}
