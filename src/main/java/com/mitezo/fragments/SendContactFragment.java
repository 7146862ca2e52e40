/*
 * Loads all contacts, sorts them and shows them in a grouped list whose item clicks open
 * ChatActivity. onOnlyOnceInit starts getAllContact, whose Volley listener turns the response text
 * into Contact objects, sets each one's sort letters, converts and sorts them through SortHelper,
 * and then either creates the SendContactGroupAdapter or hands it the new sorted list.
 */
package com.mitezo.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.mitezo.adapter.SendContactGroupAdapter;
import com.mitezo.entity.Contact;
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
public class SendContactFragment extends BaseFragment{
	
	@ViewInject(R.id.contact_group_list)
	ListView mGroupList;
	
	private SendContactGroupAdapter mGroupAdapter;
	
	@Override
	protected void onOnlyOnceInit() {
		super.onOnlyOnceInit();
		getAllContact();
	}
	
	@Event(value=R.id.contact_group_list, type=AdapterView.OnItemClickListener.class)
	private void contactGroupListClick(AdapterView<?> parent, View view, int position, long id){
		// The intent carries no extras, so every row opens ChatActivity the same way.
		Intent intent = new Intent(m.mContext, ChatActivity.class);
		startActivity(intent);
	}
	
	private void getAllContact(){
		m.mDataFetcher.fetchAllContact(m.mLoginResult.accessToken, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<Contact> contacts = GsonConverter.toContactList(response);
				// When toContactList returns null, the list on screen is left as it is.
				if(contacts!=null){
					for(Contact contact : contacts){
						contact.setSortLetters();
					}
					
					List<BaseSort> sort = SortHelper.toBaseSortList(contacts);
					SortHelper.sortData(sort);
					
					// The first response creates and attaches the adapter; later ones go through
					// update so the ListView keeps its adapter.
					if(mGroupAdapter==null){
						mGroupAdapter = new SendContactGroupAdapter(sort);
						mGroupList.setAdapter(mGroupAdapter);
					}else{
						mGroupAdapter.update(sort);
					}
				}
			}
		}, m.mErrorListener);
	}
}
