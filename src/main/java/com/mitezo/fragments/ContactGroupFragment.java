/*
 * Shows the user's chat groups as a letter-sorted list with a side index bar, opens a group chat
 * on tap, and deletes a group after confirmation. onOnlyOnceInit registers on the EventBus, finds
 * the empty-view child fragment and makes the first load. getGroupContact is the single reload
 * path, used at start, on a "retry" event, after a successful delete and on REQUEST_REFRESH_LIST.
 * Deleting takes two events: REQUEST_DELETE_GROUP stores the group in mDeleteGroup and shows the
 * dialog, then a later "contact_delete" sends the server delete for that stored group.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.adapter.ContactGroupAdapter;
import com.mitezo.dialog.DialogDeleteContactFragment;
import com.mitezo.entity.CommonChat;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.GroupContact;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.ChatActivity;
import com.mitezo.serviceprovider.R;
import com.like.entity.EventWrapper;
import com.like.sortlist.BaseSort;
import com.like.sortlist.SideBar;
import com.like.sortlist.SortHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_contact_list)
public class ContactGroupFragment extends BaseFragment {
	/**
	 * Created on the first non-empty response and reused afterwards through update, so the side
	 * bar is wired to the list only once.
	 */
	private ContactGroupAdapter mContactAdapter;

	@ViewInject(R.id.dialog)
	TextView mDialog;
	@ViewInject(R.id.sidebar)
	SideBar mSideBar;
	@ViewInject(R.id.contact_list)
	ListView mContactList;

	private EmptyViewFragment mEmptyFragment;
	private DialogDeleteContactFragment mDeleteContactDialog;
	/**
	 * Group waiting for confirmation. It is set when the dialog opens and read both when
	 * "contact_delete" arrives and inside the server response callback.
	 */
	private GroupContact mDeleteGroup;

	/**
	 * Event codes that onEvent matches against this class. The refresh code is 101 here and 100 in
	 * ContactListFragment, so a refresh aimed at one list does not reload the other.
	 */
	public static final int REQUEST_DELETE_GROUP = 0;
	public static final int REQUEST_REFRESH_LIST = 101;

	@Override
	protected void onOnlyOnceInit() {
		// Registration lasts until onDestroy, so hidden instances still receive events; onEvent
		// relies on isHidden checks to keep them from acting.
		EventBus.getDefault().register(this);

		mEmptyFragment = (EmptyViewFragment) getChildFragmentManager()
				.findFragmentById(R.id.empty_fragment);
		mDeleteContactDialog = new DialogDeleteContactFragment();
		m.setEmptyViewFragment(mEmptyFragment);
		getGroupContact();
	}

	@Event(value = R.id.contact_list, type = AdapterView.OnItemClickListener.class)
	private void contactListClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 取消滑动
		ContactGroupAdapter.ViewHolder vh = (ContactGroupAdapter.ViewHolder) view.getTag();
		// Closes the row's swipe state before leaving, so the row is not left swiped open on
		// return.
		vh.sSwipeLayout.close(true);
		GroupContact group = mContactAdapter.getItem(position);
		// Posted sticky so a subscriber that registers after startActivity still receives it. It
		// carries the group id and the group chat code.
		EventBus.getDefault().postSticky(
				new EventWrapper(group.id, ChatActivity.class,
						ChatActivity.REQUEST_GROUP_CHAT));
		Intent intent = new Intent(m.mContext, ChatActivity.class);
		// Marks the chat screen as a group chat; ContactListFragment starts the same activity
		// without this extra.
		intent.putExtra("isGroup", true);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(EventWrapper event) {
		if (EventWrapper.isMatch(event, getClass(), REQUEST_DELETE_GROUP)) {
			// Only the visible instance opens the confirmation dialog.
			if (isHidden())
				return;
			mDeleteGroup = (GroupContact) event.data;
			mDeleteContactDialog.setGroupName(mDeleteGroup.groupName);
			mDeleteContactDialog.show(getActivity().getSupportFragmentManager(),
					"delete");
		}
		if (EventWrapper.isMatch(event, "retry")) {
			Log.d("mc88", "TAG_RETRY");
			getGroupContact();
		}
		// ContactListFragment also handles "contact_delete". Returning when nothing is pending, or
		// when this fragment is hidden, means only the fragment that opened the dialog sends a
		// delete.
		if (EventWrapper.isMatch(event, "contact_delete")) {
			if (mDeleteGroup == null)
				return;
			if (isHidden())
				return;
			m.mDataFetcher.deleteGroup(m.mLoginResult.accessToken,
					mDeleteGroup.id, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CommonResult<String> result = GsonConverter
									.toCommonResultString(response);
							// errCode 0 means success. The group's chats are removed from the
							// local CommonChat table by group_id, then the list is reloaded from
							// the server.
							if (result.errCode == 0) {
								try {
									m.mDb.delete(
											CommonChat.class,
											(WhereBuilder.b("group_id", "=",
													mDeleteGroup.id)));
								} catch (DbException e) {
									// A local database failure is only logged; the toast and the
									// reload still run.
									e.printStackTrace();
								}
								Toast.makeText(m.mContext, "删除组成功",
										Toast.LENGTH_SHORT).show();
								getGroupContact();
							} else
								Toast.makeText(m.mContext, "删除组失败",
										Toast.LENGTH_SHORT).show();
						}
					}, m.mErrorListener);
		}
		if (EventWrapper.isMatch(event, this.getClass(), REQUEST_REFRESH_LIST)) {
			getGroupContact();
		}
	}

	/**
	 * Requests the group list with the login access token. Errors go to mEmptyErrorListener, and
	 * the response rebuilds or replaces the sorted list.
	 */
	private void getGroupContact() {
		m.mDataFetcher.fetchGroupContact(m.mLoginResult.accessToken,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<GroupContact> contacts = GsonConverter
								.toGroupContactList(response);
						// A null or empty result clears any rows already shown, so stale groups
						// disappear, and shows the empty-group view instead of sorting.
						if (contacts == null || contacts.size() == 0) {
							if (mContactAdapter != null)
								mContactAdapter.clear();
							mEmptyFragment.showType(EmptyViewFragment.EMPTY_GROUP_LIST);
							return;
						} else {
							mEmptyFragment.hide();
						}
						// Sort letters are set on every item before conversion, so the sorting
						// step that follows has them to order by.
						for (GroupContact contact:contacts) {
							contact.setSortLetters();
						}
						List<BaseSort> sorts = SortHelper
								.toBaseSortList(contacts);
						SortHelper.sortData(sorts);
						// The first load builds the adapter, attaches it and sets up the side bar;
						// later loads only swap the data.
						if (mContactAdapter == null) {
							mContactAdapter = new ContactGroupAdapter(
									m.mContext, sorts);
							mContactList.setAdapter(mContactAdapter);
							SortHelper.initSortList(mSideBar, mDialog,
									mContactAdapter, mContactList);
						} else {
							mContactAdapter.update(sorts);
						}
					}
				}, m.mEmptyErrorListener);
	}
}
