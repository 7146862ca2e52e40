/*
 * Runs one chat screen, either one-to-one or group, chosen by whether a sticky event supplies a
 * contact id or a group id. Registering with EventBus in onCreate delivers that event before init
 * runs, and init starts a fixed chain: fetch the current user, find the local conversation record,
 * mark it read, load stored messages, then fetch the other party's details. Text, image and
 * content messages go to the server first; only an accepted message is saved, appended to the list
 * and used to stamp the conversation time. Pushes from the open contact are consumed here and
 * stored, and a confirm dialog reports back through the same event bus to switch channel or dial.
 */
package com.mitezo.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.mitezo.adapter.ChatAdapter;
import com.mitezo.adapter.InputExpandPagerAdapter;
import com.mitezo.dialog.DialogConfirmFragment;
import com.mitezo.entity.ChatMsg;
import com.mitezo.entity.CommonChat;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.IContent;
import com.mitezo.entity.MessageWrapper;
import com.mitezo.entity.PushMessage;
import com.mitezo.entity.UploadedImgInfo;
import com.mitezo.fragments.CommonContactListFragment;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.MessageService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.utils.IOUtils;
import com.like.entity.EventWrapper;
import com.like.likeutils.network.RetrofitCallback;
import com.like.likeutils.util.BitmapUtil;
import com.like.likeutils.util.PickFileUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;

/**
 * Screen state lives in mOtherContactId or mGroupId, the mMeContact, mOtherContact and mGroup
 * objects loaded from the server, and mCurrentState, which drives the input bar.
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements TextWatcher{

	/**
	 * Request codes that onFromContactEvent matches against EventWrapper events addressed to this
	 * class.
	 */
	public final static int REQUEST_SINGLE_CHAT = 100;
	public final static int REQUEST_GROUP_CHAT = 101;
	public final static int REQUEST_GET_CONTENTS = 102;
	public final static int REQUEST_INITIAL_POSITION = 103;
	
	/**
	 * Tags handed to the confirm dialog; its confirm comes back as an event that onMsgEvent
	 * matches against them.
	 */
	public final static String TAG_CHAT = "chat";
	public final static String TAG_CALL = "call";
	
	/**
	 * Channel for outgoing messages, passed into every MessageWrapper; onMsgEvent switches it
	 * between the WX and SMS values.
	 */
	private int mMsgFrom = -1;
	
	private InputMethodManager imm;
	/**
	 * Input bar states applied by setState.
	 */
	private final static int STATE_MORE_OPEN = 0;
	private final static int STATE_MORE_COLSE = 1;
	private final static int STATE_INPUT = 2;
	private final static int STATE_CLEAR_INPUT = 3;
	
	/**
	 * Starts at -1, matching no state, so the first setState call always applies.
	 */
	private int mCurrentState = -1;
	
	private DialogConfirmFragment mConfirmDialog;
	private MessageService mMsgService;
	
	private PickFileUtil mPickUtil;
	
	@ViewInject(R.id.chat_list)
	ListView mChatList;
	
	@ViewInject(R.id.msg_text)
	EditText mTextMsg;
	
	@ViewInject(R.id.input_more)
	ImageButton mMoreSend;
	
	@ViewInject(R.id.operate_pager)
	ViewPager mOperatePager;
	
	@ViewInject(R.id.send_sms)
	ImageButton mSendSms;
	
	@ViewInject(R.id.title)
	TextView mTitle;
	
	/**
	 * The list shown by mChatAdapter; initChatList replaces it with the stored messages and hands
	 * the new list to the adapter.
	 */
	private List<ChatMsg> mMsgs;
	
	private ChatAdapter mChatAdapter;
	private InputExpandPagerAdapter mInputExpandPagerAdapter;

	/**
	 * Empty means no search; otherwise initChatList scrolls to the first message whose text equals
	 * it exactly.
	 */
	private String mSearchMsg = "";
	
	/**
	 * Set by the sticky event; the later steps branch on which of these two is non-empty.
	 */
	private String mOtherContactId;
	private String mGroupId;
	
	private Contact mOtherContact;
	private CurrentUser mMeContact;
	private GroupContact mGroup;

	/**
	 * Local conversation record holding the unread count and last activity time; null until it is
	 * found in the database or created.
	 */
	private CommonChat mChat;

	/**
	 * Read from the intent and used only to choose which header buttons are shown.
	 */
	private boolean isGroup =false;
	
	private Handler mHandler;
	
	private ImageButton callImageButton;
	
	private boolean isShow =false;
	
	private ImageButton groupEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before init matters: the sticky event sets the contact or group id here, and
		// the getCurrentUser callback reads it later.
		EventBus.getDefault().register(this);
		mHandler = new Handler();
		mConfirmDialog = new DialogConfirmFragment();
		mPickUtil = new PickFileUtil(this);
		mMsgs = new ArrayList<ChatMsg>();
		mMsgService = RetrofitUtil.getService(MessageService.class);
		mInputExpandPagerAdapter = new InputExpandPagerAdapter(getSupportFragmentManager());
		mChatAdapter = new ChatAdapter(m.mContext, mMsgs);
		mOperatePager.setAdapter(mInputExpandPagerAdapter);
		
		mChatList.setAdapter(mChatAdapter);
		mTextMsg.addTextChangedListener(this);
		
		
		// The default channel is WX, which matches the SMS button starting unselected.
		mMsgFrom = MessageWrapper.MSG_FROM_WX;
		isGroup =this.getIntent().getBooleanExtra("isGroup",false);
		
		callImageButton =(ImageButton)findViewById(R.id.call);
		
		groupEdit =(ImageButton)findViewById(R.id.group_edit);
		
		Log.d("mc88", "isGroup:"+isGroup);
		// Group chats hide the call and SMS buttons and show the group edit button; single chats
		// do the reverse.
		if(isGroup){
			callImageButton.setVisibility(View.GONE);
			mSendSms.setVisibility(View.GONE);
			groupEdit.setVisibility(View.VISIBLE);
		}else{
			callImageButton.setVisibility(View.VISIBLE);
			mSendSms.setVisibility(View.VISIBLE);
			groupEdit.setVisibility(View.GONE);
		}
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The extra-input pager is collapsed every time the screen returns to the foreground, and
		// the text field, disabled while it is open, is enabled again.
		setState(STATE_MORE_COLSE);
		mTextMsg.setEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posts a refresh request to the contact list fragment once this screen, which may have
		// changed conversation records, is closing.
		EventBus.getDefault().post(new EventWrapper(null, CommonContactListFragment.class, CommonContactListFragment.REQUEST_REFRESH_LIST));
		EventBus.getDefault().unregister(this);
	}
	
	/**********************************
	 * 
	 * 初始化
	 * 
	 */
	private void init(){
		Log.d("mc88", "init");
		// Only starts the chain: every local query needs mMeContact.userID, so all other loading
		// waits for the current user.
		getCurrentUser();
	}
	
	/**********************************
	 * 
	 * 获取组信息
	 * 
	 */
	private void getGroupDetail() {
		// A response that fails to parse, or that has no group to read a name from, is taken to
		// mean the group was deleted. Its local conversation rows are then removed and the screen
		// closes.
		m.mDataFetcher.getGroupById(m.mLoginResult.accessToken, mGroupId, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					CommonResult<GroupContact> groupContact = GsonConverter.toCommonResultGroupContact(response);
					mGroup = groupContact.data;
					// Members are requested before the title is set, so the adapter can show
					// member avatars.
					getGroupMembers();
					mTitle.setText(mGroup.groupName);
				} catch (Exception e) {
					Toast.makeText(m.mContext, "这个组已经被删除", Toast.LENGTH_SHORT).show();
					
					try {
						m.mDb.delete(CommonChat.class, WhereBuilder.b("group_id", "=", mGroupId));
						ChatActivity.this.finish();
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
			}
		}, m.mErrorListener);
	}

	/**********************************
	 * 
	 * 获取组成员
	 * 
	 */
	private void getGroupMembers() {
		m.mDataFetcher.fetchGetGroupMembers(m.mLoginResult.accessToken, mGroupId, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null result leaves the adapter's current member list unchanged.
				List<Contact> members = GsonConverter.toContactList(response);
				if(members != null) {
					mChatAdapter.setContacts(members);
				}
			}
		}, m.mErrorListener);
	}

	/**********************************
	 * 
	 * 获取当前用户
	 * 
	 */
	private void getCurrentUser() {
		Log.d("mc88", "getCurrentUser");
		// The order in this callback matters: getLatestChat must fill mChat before markAllRead
		// uses it, and the list is shown before the other party's name and avatar arrive.
		m.mDataFetcher.fetchCurrentUser(m.mLoginResult.accessToken, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("mc88", response);
				mMeContact = GsonConverter.toCurrentUser(response);
				mChatAdapter.setMyAvatar(mMeContact.headImage);
				getLatestChat();
				markAllRead();
				initChatList();
				Log.d("mc88", "mOtherContactId:" + mOtherContactId);
				// Each check is independent, so whichever id the sticky event set decides which
				// details are fetched.
				if(!TextUtils.isEmpty(mOtherContactId)) {
					Log.d("mc88", "getOtherUser");
					getOtherUser();
				}
				if(!TextUtils.isEmpty(mGroupId)) {
					getGroupDetail();
				}
			}
		}, m.mErrorListener);
	}

	
	/**********************************
	 * 
	 * 获取对方信息
	 * 
	 */
	private void getOtherUser() {
		Log.d("mc88", "getOtherUser");
		if(mOtherContactId != null){
			m.mDataFetcher.fetchContactDetail(m.mLoginResult.accessToken, mOtherContactId, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d("mc88", response);
					
					try {
						// A non-zero errCode only shows a toast. Any exception, including reading
						// the name when data is null, is treated as a deleted contact: its local
						// conversation rows are removed and the screen closes.
						CommonResult<Contact> contactInfo = GsonConverter.toCommonResultContactList(response);
						if(contactInfo.errCode == 0){
							mOtherContact = contactInfo.data;
							mTitle.setText(mOtherContact.name);
							mChatAdapter.setOthersAvatar(mOtherContact.headImage);
						}else{
							Toast.makeText(m.mContext, "获取对方信息失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(m.mContext, "此联系人已经被删除", Toast.LENGTH_SHORT).show();
						try {
							m.mDb.delete(CommonChat.class, WhereBuilder.b("contact_other_id", "=", mOtherContactId));
							ChatActivity.this.finish();
						} catch (DbException e1) {
							e1.printStackTrace();
						}
					}
				}
			}, m.mErrorListener);
		}
	}
	
	/**********************************
	 * 
	 * 获取当前会话
	 * 
	 */
	private void getLatestChat(){
		// Takes the first matching record and checks the contact before the group. When nothing
		// matches, mChat keeps its earlier value.
		try {
			if(!TextUtils.isEmpty(mOtherContactId)) {
				mChat = m.mDb.selector(CommonChat.class).where("contact_me_id", "=", mMeContact.userID).and("contact_other_id", "=", mOtherContactId).findFirst();
			}
			else if(!TextUtils.isEmpty(mGroupId)) {
				mChat = m.mDb.selector(CommonChat.class).where("group_id", "=", mGroupId).findFirst();
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	
	/*****************************
	 * 
	 * 获取搜索key的位置
	 *
	 */
	private int indexOfKey(String key, List<ChatMsg> msgs){
		// Matches the whole message text, not a part of it: the key "hi" finds a message "hi" but
		// not "hi there". The index counts into the same list handed to the adapter, so it can be
		// used as a list position.
		int index = 0;
		for(ChatMsg msg : msgs){
			if(msg.msg.equals(key)){
				return index;
			}
			index++;
		}
		return -1;
	}
	
	/*****************************
	 * 
	 * 初始化Chat列表
	 *
	 */
	private void initChatList(){
		try {
			
			if(!TextUtils.isEmpty(mOtherContactId)) {
				// SQL gives AND precedence over OR, so this selects messages from me to the other
				// user or from the other user to me, oldest first.
				mMsgs = m.mDb.selector(ChatMsg.class)
				  .where("send_user_id", "=", mMeContact.userID).and("receiver_user_id", "=", mOtherContactId)
				  .or("receiver_user_id", "=", mMeContact.userID).and("send_user_id", "=", mOtherContactId)
				  .orderBy("date").findAll();
			}
			// Runs after the contact query, so a group id, if set, decides which messages are
			// shown.
			if(!TextUtils.isEmpty(mGroupId)){
				mMsgs = m.mDb.selector(ChatMsg.class).where("group_id", "=", mGroupId).orderBy("date").findAll();
			}
			
			// A null result becomes an empty list, so the adapter and later addMsg calls always
			// have a list.
			if(mMsgs == null){
				mMsgs = new ArrayList<ChatMsg>();
			}
			else{
				for(ChatMsg msg : mMsgs){
					// Each stored message is prepared with its init before the adapter shows it.
					msg.init();
				}
			}
			
			int srcPos = -1;
			if (!TextUtils.isEmpty(mSearchMsg)) {
				srcPos = indexOfKey(mSearchMsg, mMsgs);
			}
			
			mChatAdapter.update(mMsgs);
			
			// With no match the list jumps to the newest message: for 10 messages the selection is
			// 9.
			if(srcPos == -1){
				mChatList.setSelection(mChatAdapter.getCount() - 1);
			}else{
				final int position = srcPos;
				// Unlike the jump to the end, the jump to a matched message is posted and runs 125
				// ms later on mHandler.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mChatList.setSelection(position);
					}
				}, 125);
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/*****************************
	 * 
	 * 标为已读
	 *
	 */
	private void markAllRead(){
		// Does nothing when there is no record yet; a record created later on this screen gets
		// unread 0 in onMsgEvent.
		if(mChat != null){
			try {
				mChat.unread = 0;
				m.mDb.update(mChat);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	/****************************
	 * 
	 * 处理推送消息及确认框事件
	 *
	 */
	@Subscribe(priority =100)
	public void onMsgEvent(EventWrapper event){
		// Only pushes from the open contact are taken, and cancelling delivery keeps subscribers
		// with lower priority from also handling them. In a group chat mOtherContactId is null, so
		// equals fails and group pushes pass through.
		if(EventWrapper.isMatch(event, "push_message") && ((PushMessage) event.data).from.equals(mOtherContactId)){
			EventBus.getDefault().cancelEventDelivery(event);
			PushMessage pushMsg = (PushMessage) event.data;
			pushMsg.bodies.initDate();
			ChatMsg chatMsg;
			try {
				// Every consumed push is stored as incoming single-chat text addressed to the
				// current user.
				chatMsg = ChatMsg.getTextMsg(pushMsg.from, mMeContact.userID, ChatMsg.TYPE_FROM_TEXT, pushMsg.bodies.msg, ChatMsg.SINGLE_CHAT);
				m.mDb.save(chatMsg);
				
				if(mChat == null){
					mChat = new CommonChat(pushMsg, mMeContact);
					mChat.unread = 0; // 当前就在聊天界面, 所以认为消息已读
					m.mDb.save(mChat);
				}else{
					mChat.unread = 0;
					m.mDb.update(mChat);
				}
				
				mChatAdapter.addMsg(chatMsg);
				
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// A confirmed TAG_CHAT flips the SMS button and channel together: unselected with WX
		// becomes selected with SMS, and back again.
		if(EventWrapper.isMatch(event, TAG_CHAT)){
			mSendSms.setSelected(!mSendSms.isSelected());
			if(mSendSms.isSelected())
				mMsgFrom = MessageWrapper.MSG_FROM_SMS;
			else
				mMsgFrom = MessageWrapper.MSG_FROM_WX;
		}
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		// It needs mOtherContact: until that has loaded, the confirm does nothing.
		if(EventWrapper.isMatch(event, TAG_CALL) && mOtherContact != null){
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOtherContact.mobile));
			call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity( call );
		}
	}
	
	
	/****************************
	 * 
	 * 详情界面
	 *
	 */
	@Event(R.id.user_info)
	private void userInfoClick(View view){
		// The contact id goes to ContactInfoActivity as a sticky event, and this screen closes.
		// The group path instead passes mGroup, which is still null if the group has not loaded,
		// and keeps this screen open.
		if(!TextUtils.isEmpty(mOtherContactId)) {
			EventBus.getDefault().postSticky(new EventWrapper(mOtherContactId, ContactInfoActivity.class, ContactInfoActivity.REQUEST_GET_CONTACT_DETAIL));
			Intent intent = new Intent(m.mContext, ContactInfoActivity.class);
			startActivity(intent);
			finish();
		}
		if(!TextUtils.isEmpty(mGroupId)){
			EventBus.getDefault().postSticky(new EventWrapper(mGroup, AddEditContactGroupActivity.class, AddEditContactGroupActivity.REQUEST_EDIT_GROUP));
			Intent intent = new Intent(m.mContext, AddEditContactGroupActivity.class);
			
			startActivity(intent);
		}
	}
	
	
	/****************************
	 * 
	 * 切换短信或普通消息
	 *
	 */
	@Event(R.id.send_sms)
	private void sendSmsClick(View view){
		// The prompt names the channel being switched to; the switch itself happens only when the
		// dialog's confirm reaches onMsgEvent.
		if(mSendSms.isSelected())
			mConfirmDialog.setContent("是否要切换会普通消息", TAG_CHAT);
		else
			mConfirmDialog.setContent("是否要切换为短信", TAG_CHAT);
		mConfirmDialog.show(getSupportFragmentManager(), "sms");
	}
	
	/****************************
	 * 
	 * 拨打电话
	 *
	 */
	@Event(R.id.call)
	private void callClick(View view){
		// Nothing is dialed here; onMsgEvent opens the dialer once the dialog confirms.
		mConfirmDialog.setContent("是否要拨打电话", TAG_CALL);
		mConfirmDialog.show(getSupportFragmentManager(), TAG_CALL);
	}
	
	/****************************
	 * 
	 * 选择图片结果
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with RESULT_OK is treated as a picked image, whatever the request code. It is
		// scaled into a 600 by 600 thumbnail, written to a temporary file and uploaded. The
		// returned url and name then go to sendImg.
		if(resultCode == Activity.RESULT_OK){
			File imgFile = mPickUtil.getFileByData(data);
			Bitmap bm = BitmapUtil.getBitmapThumbnail(imgFile, 600, 600);
			File compressFile = IOUtils.getTmpCompressFile(imgFile.getName());
			BitmapUtil.saveBitmapFile(bm, compressFile);
			m.showLoading(true);
			m.mDataFetcher.uploadImg(m.mLoginResult.accessToken, compressFile, new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					// A non-zero errCode shows a toast and sends nothing; the loading indicator is
					// hidden in onFinished.
					CommonResult<UploadedImgInfo> imgResult = GsonConverter.toCommonResultUploadedImgInfo(result);
					if(imgResult.errCode != 0){
						Toast.makeText(m.mContext, "上传图片异常", Toast.LENGTH_SHORT).show();;
					}else{
						UploadedImgInfo imgInfo = imgResult.data;
						sendImg(imgInfo.image_url, imgInfo.image_name);
					}
				}

				@Override
				public void onFinished() {
					m.showLoading(false);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(m.mContext, "上传图片失败", Toast.LENGTH_SHORT).show();;
				}

				@Override
				public void onCancelled(CancelledException cex) {
					m.showLoading(false);
				}
			});
		}
	}
	
	/****************************
	 * 
	 * 接受Contact、Group或要发送的内容
	 *
	 */
	@Subscribe(priority =100, sticky =true)
	public void onFromContactEvent(EventWrapper event){
		// Because the event is sticky, it arrives on register even when posted before this screen
		// existed. data carries the contact id and attaches[0] carries optional search text; tag
		// is only logged.
		if(EventWrapper.isMatch(event, getClass(), REQUEST_SINGLE_CHAT)){
			mOtherContactId = (String) event.data;
			int tag =this.getIntent().getIntExtra("tag",0);
			Log.d("mc88", tag+",mOtherContactId:"+mOtherContactId);
			if(event.attaches != null) {
				mSearchMsg = (String) event.attaches[0];
			}
		}
		if(EventWrapper.isMatch(event, getClass(), REQUEST_GROUP_CHAT)){
			mGroupId = (String) event.data;
			if(event.attaches != null) {
				mSearchMsg = (String) event.attaches[0];
			}
		}
		// data is a list of contents; get(0) means the list must hold at least one item.
		if(EventWrapper.isMatch(event, getClass(), REQUEST_GET_CONTENTS)){
			List<IContent> news = (List<IContent>) event.data;
			Log.d("mc88","aaaasize:"+news.size());
			Log.d("mc88","aaaa"+news.get(0).getContentName());
			sendNews(news);
		}
	}
	
	
	
	@Event(R.id.input_more)
	private void moreClick(View view){
		// The same button sends while text is present (STATE_INPUT) and otherwise toggles the
		// extra-input pager, hiding the keyboard first.
		if(mCurrentState ==STATE_INPUT){
			sendText();
		}else{
			
			if (imm == null) {  
	            imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	        }  
	    	View localView = this.getWindow().getDecorView();  
	    	InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	  		manager.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	
			// An open pager disables the text field, and closing it enables the field again.
			if(mOperatePager.getVisibility() == View.VISIBLE){
				setState(STATE_MORE_COLSE);
				mTextMsg.setEnabled(true);
			}else{
				setState(STATE_MORE_OPEN);
				mTextMsg.setEnabled(false);
			}
				
		}
	}

	
	/****************************
	 * 
	 * 普通消息的发送
	 *
	 */
	private void sendText(){
		// A message is addressed to the loaded contact or group: none is sent before one has loaded.
		if(mOtherContact == null && mGroup == null) return;
		// Only reached from moreClick in STATE_INPUT, which afterTextChanged sets only for
		// non-empty text. Text made of spaces is still sent as it is.
		final String msg =mTextMsg.getText().toString(); 
		MessageWrapper msgWrapper = 
				new MessageWrapper(mMsgFrom, mMeContact, mOtherContact, mGroup, msg);
		
		// The message is saved locally and shown only once the server accepts it. Type 3 is used,
		// with 200 for single chats and 201 for group chats.
		m.mDataFetcher.fetchSendMsg(m.mLoginResult.accessToken, msgWrapper, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A message that the server refuses is neither stored nor shown; its reason is.
				CommonResult<String> result = GsonConverter.toCommonResultString(response);
				if(result == null || result.errCode != 0){
					Toast.makeText(m.mContext, result == null ? "发送失败" : result.errMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				ChatMsg chatMsg =null;
				
				// If both ids were set, the group check runs second and its message wins.
				if(!TextUtils.isEmpty(mOtherContactId)){
					chatMsg = ChatMsg.getTextMsg(mMeContact.userID, mOtherContactId, ChatMsg.TYPE_TO_TEXT, msg, ChatMsg.SINGLE_CHAT);
				}
				if(!TextUtils.isEmpty(mGroupId)) {
					chatMsg = ChatMsg.getTextMsg(mMeContact.userID, mGroupId, ChatMsg.TYPE_TO_TEXT, msg, ChatMsg.GROUP_CHAT);
				}
				
				try {
					if(chatMsg ==null){
						
						Log.d("mc88", "aaaaaa");
					}
					
					if(m.mDb ==null){
						Log.d("mc88", "bbbbbb");
					}
					
					m.mDb.save(chatMsg);
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				// The conversation time is stamped before the message is shown.
				updateChatTime(msg);
				mChatAdapter.addMsg(chatMsg);
				// Clearing the field fires afterTextChanged, which returns the button to its
				// "more" icon.
				mTextMsg.setText("");
				mChatList.setSelection(mChatAdapter.getCount() - 1);
			}
		}, m.mErrorListener);
	}
	
	/****************************
	 * 
	 * 图片消息的发送
	 *
	 */
	private void sendImg(final String url, final String fileName){
		// Works like sendText but sends the uploaded image's url and name instead of text.
		if(mOtherContact == null && mGroup == null) return;
		MessageWrapper msgWrapper = 
				new MessageWrapper(mMsgFrom, mMeContact, mOtherContact, mGroup, url, fileName);
		
		m.mDataFetcher.fetchSendMsg(m.mLoginResult.accessToken, msgWrapper, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonResult<String> result = GsonConverter.toCommonResultString(response);
				if(result == null || result.errCode != 0){
					Toast.makeText(m.mContext, result == null ? "发送失败" : result.errMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				ChatMsg chatMsg = null;
				if(!TextUtils.isEmpty(mOtherContactId)) {
					chatMsg = ChatMsg.getImgMsg(mMeContact.userID, mOtherContactId, ChatMsg.TYPE_TO_IMG, url, fileName, ChatMsg.SINGLE_CHAT);
				}
				else if(!TextUtils.isEmpty(mGroupId)) {
					chatMsg = ChatMsg.getImgMsg(mMeContact.userID, mGroupId, ChatMsg.TYPE_TO_IMG, url, fileName, ChatMsg.GROUP_CHAT);
				}
				
				if(chatMsg != null) {
					// The stored text is set to a placeholder, the same text used to stamp the
					// conversation.
					chatMsg.msg = "[图片]";
					try {
						m.mDb.save(chatMsg);
					} catch (DbException e) {
						e.printStackTrace();
					}
					
					updateChatTime("[图片]");
					mChatAdapter.addMsg(chatMsg);
					mTextMsg.setText("");
					mChatList.setSelection(mChatAdapter.getCount() - 1);
				}
			}
		}, m.mErrorListener);
	}
	
	/****************************
	 * 
	 * 内容消息的发送
	 *
	 */
	private void sendNews(final List<IContent> contents){
		// This also keeps a content event that reaches a new screen during register, before
		// anything has loaded, from being sent.
		if(mOtherContact == null && mGroup == null) return;
		// The type is the first content's type as a string. This send goes through the Retrofit
		// service with m.getAuthorization instead of mDataFetcher, and a null body is reported as
		// a failure.
		MessageWrapper msgWrapper = new MessageWrapper(mMsgFrom, mMeContact, mOtherContact, mGroup,contents.get(0).getContentType()+"",contents);
		Call<CommonResult<String>> call =mMsgService.sendMessage(m.getAuthorization(),
				msgWrapper);
		call.enqueue(new RetrofitCallback<CommonResult<String>>() {
			@Override
			public void onResponse(Call<CommonResult<String>> call, retrofit2.Response<CommonResult<String>> response) {
				CommonResult<String> result = response.body();
				if(result == null || result.errCode != 0){
					Toast.makeText(m.mContext, result == null ? "发送失败" : result.errMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				ChatMsg chatMsg = null;
				if(!TextUtils.isEmpty(mOtherContactId)) {
					chatMsg = ChatMsg.getNewsMsg(
							mMeContact.userID, 
							mOtherContactId, 
							ChatMsg.TYPE_TO_NEWS, 
							contents, 
							ChatMsg.SINGLE_CHAT);
				}
				else if(!TextUtils.isEmpty(mGroupId)) {
					chatMsg = ChatMsg.getNewsMsg(mMeContact.userID, mGroupId, ChatMsg.TYPE_TO_NEWS, contents, ChatMsg.GROUP_CHAT);
				}
				
				if(chatMsg != null) {
					// Stored with a fixed placeholder text, which is also used to stamp the
					// conversation.
					chatMsg.msg = "[NEWS]";
					try {
						m.mDb.save(chatMsg);
					} catch (DbException e) {
						e.printStackTrace();
					}
					
					updateChatTime("[NEWS]");
					mChatAdapter.addMsg(chatMsg);
					mTextMsg.setText("");
					mChatList.setSelection(mChatAdapter.getCount() - 1);
				}
			}
		});
	}
	
	
	/****************************
	 * 
	 * 更新会话的时间
	 *
	 */
	private void updateChatTime(String msg){
		// When no conversation record exists, one is built from the group if loaded, else from the
		// contact. It is given the stored messages, saved and reloaded through getLatestChat. The
		// record's time is then set to now in milliseconds and written back.
		try {
			if(mChat == null){
				List<ChatMsg> msgs = new ArrayList<ChatMsg>();
				if(mGroup != null) {
					mChat = new CommonChat(mGroup, mMeContact);
					msgs = m.mDb.selector(ChatMsg.class).where("group_id", "=", mGroupId).orderBy("date").findAll();
				}
				else if(mOtherContact != null){
					mChat = new CommonChat(mOtherContact, mMeContact);
					msgs = m.mDb.selector(ChatMsg.class).where("send_user_id", "=", mMeContact.userID)
							  .and("receiver_user_id", "=", mOtherContact.id)
							  .or("receiver_user_id", "=", mMeContact.userID)
							  .and("send_user_id", "=", mOtherContact.id)
							  .orderBy("date").findAll();
				}
				mChat.msgs = msgs;
				m.mDb.save(mChat);
				getLatestChat();
			}

			mChat.date = new Date().getTime();
			
			m.mDb.saveOrUpdate(mChat);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field restores the "more" icon, and any text switches the button to "send" and
		// hides the pager.
		String msg =mTextMsg.getText().toString();
		if(TextUtils.isEmpty(msg))
			setState(STATE_CLEAR_INPUT);
		else
			setState(STATE_INPUT);
	}
	
	private void setState(int state){
		
		// Repeated states are skipped, so typing more characters into a non-empty field changes
		// the icon only once.
		if(mCurrentState == state)
			return;
		
		switch (state) {
		case STATE_MORE_OPEN:
			mOperatePager.setVisibility(View.VISIBLE);
			break;
		case STATE_MORE_COLSE:
			mOperatePager.setVisibility(View.GONE);
			break;
		case STATE_INPUT:
			mOperatePager.setVisibility(View.GONE);
			mMoreSend.setImageResource(R.drawable.send);
			break;
		// Clearing the input changes only the icon and leaves the pager's visibility as it was.
		case STATE_CLEAR_INPUT:
			mMoreSend.setImageResource(R.drawable.chat_more);
			break;
		}
		
		// Recorded last, so a state counts as current only after its views have changed.
		mCurrentState = state;
		
	}
}
