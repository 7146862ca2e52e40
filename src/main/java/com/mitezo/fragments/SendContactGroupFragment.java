/*
 * Loads the group contacts, sorts them and shows them in a list whose item clicks open
 * ChatActivity. onOnlyOnceInit starts getGroupContact, whose Volley listener converts the response
 * text into GroupContact objects, sets each one's sort letters, converts and sorts them through
 * SortHelper and attaches a SendContactGroupAdapter. The layout and list id are the same ones
 * SendContactFragment uses.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.mitezo.adapter.SendContactGroupAdapter;
import com.mitezo.entity.GroupContact;
import com.mitezo.network.GsonConverter;
import com.mitezo.serviceprovider.ChatActivity;
import com.mitezo.serviceprovider.R;
import com.like.sortlist.BaseSort;
import com.like.sortlist.SortHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_contact_group)
public class SendContactGroupFragment extends BaseFragment{
	
	@ViewInject(R.id.contact_group_list)
	ListView mGroupList;
	
	private SendContactGroupAdapter mGroupAdapter;
	
	@Override
	protected void onOnlyOnceInit() {
		super.onOnlyOnceInit();
		getGroupContact();
	}
	
	@Event(value=R.id.contact_group_list, type=AdapterView.OnItemClickListener.class)
	private void contactGroupListClick(AdapterView<?> parent, View view, int position, long id){
		// The intent carries no extras, so every row opens ChatActivity the same way.
		Intent intent = new Intent(m.mContext, ChatActivity.class);
		startActivity(intent);
	}
	
	private void getGroupContact(){
		m.mDataFetcher.fetchGroupContact(m.mLoginResult.accessToken, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<GroupContact> contacts = GsonConverter.toGroupContactList(response);
				// A null list from toGroupContactList ends the callback with the list unchanged.
				if(contacts==null){
					return;
				}
				for(GroupContact contact : contacts){
					contact.setSortLetters();
				}
				List<BaseSort> sort = SortHelper.toBaseSortList(contacts);
				SortHelper.sortData(sort);
				if(mGroupAdapter==null){
					mGroupAdapter = new SendContactGroupAdapter(sort);
					mGroupList.setAdapter(mGroupAdapter);
				}
			}
		}, m.mErrorListener);
	}
}
