/*
 * Shows the user's contacts as a letter-sorted list with a side index, opens a single chat on tap,
 * and deletes a contact after confirmation. The flow mirrors ContactGroupFragment: onOnlyOnceInit
 * registers on the EventBus and loads the list, and getAllContact reloads it at start, on "retry",
 * after a delete and on REQUEST_REFRESH_LIST. A "delete_contact_click" event stores the contact in
 * mDeleteContact and shows the dialog. A later "contact_delete" deletes that stored contact on the
 * server and then in the local chat table.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitezo.adapter.ContactListAdapter;
import com.mitezo.dialog.DialogDeleteContactFragment;
import com.mitezo.entity.CommonChat;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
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
public class ContactListFragment extends BaseFragment {
	private EmptyViewFragment mEmptyFragment;
	/**
	 * Built on the first non-empty load and updated in place afterwards.
	 */
	private ContactListAdapter mContactAdapter;
	public static final int REQUEST_REFRESH_LIST = 100;

	@ViewInject(R.id.dialog)
	TextView mDialog;
	@ViewInject(R.id.sidebar)
	SideBar mSideBar;
	@ViewInject(R.id.contact_list)
	ListView mContactList;

	private DialogDeleteContactFragment mDeleteDialog;
	/**
	 * Contact waiting for confirmation; read again inside the delete response callback.
	 */
	private Contact mDeleteContact;

	@Override
	protected void onOnlyOnceInit() {
		EventBus.getDefault().register(this);
		mEmptyFragment = (EmptyViewFragment) getChildFragmentManager()
				.findFragmentById(R.id.empty_fragment);
		m.setEmptyViewFragment(mEmptyFragment);
		mDeleteDialog = new DialogDeleteContactFragment();
		getAllContact();
	}

	@Event(value = R.id.contact_list, type = AdapterView.OnItemClickListener.class)
	private void contactListClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 取消滑动
		ContactListAdapter.ViewHolder vh = (ContactListAdapter.ViewHolder) view.getTag();
		// Closes the swipe state of the tapped row before opening the chat.
		vh.sSwipeLayout.close(true);
		Contact contact = mContactAdapter.getItem(position);
		// Sticky, like the group case, so the chat screen can pick up the contact id after it
		// starts. Here the single-chat code is used.
		EventBus.getDefault().postSticky(
				new EventWrapper(contact.id, ChatActivity.class,
						ChatActivity.REQUEST_SINGLE_CHAT,false));
		Intent intent = new Intent(m.mContext, ChatActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onDeleteContactClickEvent(EventWrapper event) {
		// Unlike the group fragment, the dialog opens without an isHidden check; the check happens
		// when the confirmation arrives.
		if (EventWrapper.isMatch(event, "delete_contact_click")) {
			mDeleteContact = (Contact) event.data;
			mDeleteDialog.setUserName(mDeleteContact.name);
			mDeleteDialog.show(getActivity().getSupportFragmentManager(),
					"delete");
		}
		if (EventWrapper.isMatch(event, "retry")) {
			getAllContact();
		}
		if (EventWrapper.isMatch(event, "contact_delete")) {
			// "contact_delete" is also handled by ContactGroupFragment. The null and hidden checks
			// make sure only this list, with a stored selection, sends a delete.
			if (mDeleteContact == null)
				return;
			if (isHidden())
				return;
			// The id is sent as a string, built by concatenating it with an empty string.
			m.mDataFetcher.fetchDeleteContact(m.mLoginResult.accessToken, ""
					+ mDeleteContact.id, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CommonResult<String> result = GsonConverter
							.toCommonResultString(response);
					// Only errCode 0 has an effect. Any other code changes nothing and shows no
					// message.
					if (result.errCode == 0) {
						try {
							// Removes local chats in which the deleted contact is on either side,
							// matching contact_me_id or contact_other_id.
							m.mDb.delete(
									CommonChat.class,
									(WhereBuilder.b("contact_me_id", "=",
											mDeleteContact.id).or(
													"contact_other_id", "=",
													mDeleteContact.id)));
						} catch (DbException e) {
						}
						Toast.makeText(m.mContext, "删除成功", Toast.LENGTH_SHORT)
						.show();
						getAllContact();
					}
				}
			}, m.mErrorListener);
		}
		if (EventWrapper.isMatch(event, this.getClass(), REQUEST_REFRESH_LIST)) {
			getAllContact();
		}
	}

	private void getAllContact() {
		// The loading indicator is shown before the request and turned off at the start of the
		// success callback. Failures go to mEmptyErrorListener.
		m.showLoading(true, 1500L);
		m.mDataFetcher.fetchAllContact(m.mLoginResult.accessToken,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				m.showLoading(false);
				List<Contact> contacts = GsonConverter
						.toContactList(response);
				// A null or empty result clears rows already shown and switches to the
				// empty-contact view.
				if (contacts == null || contacts.size() == 0) {
					if (mContactAdapter != null)
						mContactAdapter.clear();
					mEmptyFragment.showType(EmptyViewFragment.EMPTY_CONTACT_LIST);
					return;
				} else {
					mEmptyFragment.hide();
				}
				// Sort letters must be set before toBaseSortList and sortData order the items.
				for (Contact contact:contacts) {
					contact.setSortLetters();
				}
				List<BaseSort> sorts = SortHelper
						.toBaseSortList(contacts);
				SortHelper.sortData(sorts);
				if (mContactAdapter == null) {
					mContactAdapter = new ContactListAdapter(
							m.mContext, sorts);
					// The side bar is wired before setAdapter here, the reverse of the group
					// fragment. Both happen once, on the first non-empty load.
					SortHelper.initSortList(mSideBar, mDialog,
							mContactAdapter, mContactList);
					mContactList.setAdapter(mContactAdapter);
				} else {
					mContactAdapter.update(sorts);
				}
			}
		}, m.mEmptyErrorListener);
	}
}
