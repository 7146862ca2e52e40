/*
 * Per-screen helper, built from an Activity or a support Fragment, that sets up a DataFetcher, the
 * hospital_data.db database, a loading dialog and any saved login. Login results and the current
 * user are kept as Gson JSON strings in shared preferences through SPUtils. A newly built M
 * restores the login in init, and getAuthorization builds the header value from it.
 * mEmptyErrorListener hides the loading dialog and reports request failures by toast and through
 * the empty-view fragment.
 */
package com.mitezo.entity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mitezo.dialog.DialogLoadingFragment;
import com.mitezo.fragments.EmptyViewFragment;
import com.mitezo.network.DataFetcher;
import com.mitezo.network.GsonConverter;
import com.like.entity.BaseM;
import com.like.likeutils.network.GsonUtil;
import com.like.likeutils.storage.SPUtils;

import org.xutils.DbManager;

public class M extends BaseM{
	
	/** 本地数据库 */
	public DbManager mDb;
	/** 网络工具 */
	public DataFetcher mDataFetcher;
	public LoginResult mLoginResult;
	/** 缓存登录数据的key */
	public static final String LOGIN_DATA = "login_data";
	public static final String CURRENT_USER = "current_user";
	public static final String REFRESH_TIME = "refresh_time";
	/**
	 * Must be set through setEmptyViewFragment before mEmptyErrorListener handles a timeout or
	 * network error, because the listener calls it without a null check.
	 */
	private EmptyViewFragment mEmptyFragment;
	private DialogLoadingFragment mLoadingDialog;
	
	public M(Activity ac) {
		super(ac);
		// Created before init, because init configures this fetcher.
		mDataFetcher = new DataFetcher(ac);
		init();
	}

	public M(Fragment fragment) {
		super(fragment);
		mDataFetcher = new DataFetcher(fragment);
		init();
	}
	
	public void setEmptyViewFragment(EmptyViewFragment fragment) {
		mEmptyFragment = fragment;
	}

	/**
	 * 初始化
	 */
	private void init() {
		mLoadingDialog = new DialogLoadingFragment();
		mDataFetcher.setDebug(false);
		// 10000 ms gives a ten-second request timeout.
		mDataFetcher.setTimeoutMs(10000);
		mDb = getDbManager("hospital_data.db");
		
		String loginData = (String) SPUtils.get(mContext, LOGIN_DATA, "");
		// The empty-string default means nothing was saved, so parsing is skipped and mLoginResult
		// stays null.
		if(!TextUtils.isEmpty(loginData)) {
			mLoginResult = GsonConverter.toLoginResult(loginData);
		}
		
		setLoadingDialog(mLoadingDialog);
	}
	
	public void setLoginResult(LoginResult loginResult){
		this.mLoginResult = loginResult;
		String sMLoginResult = GsonUtil.gson.toJson(loginResult);
		SPUtils.put(mContext, LOGIN_DATA, sMLoginResult);
	}
	
	public String getAuthorization() {
		if(mLoginResult == null) {
			return "";
		}
		// For example, accessToken abc yields "bearer abc"; without a login the result is the
		// empty string.
		return "bearer "+mLoginResult.accessToken;
	}
	
	public void setCurrentUser(CurrentUser currentUser) {
		String sCurrentUser = GsonUtil.gson.toJson(currentUser);
		SPUtils.put(mContext, CURRENT_USER, sCurrentUser);
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		// Only the stored login is removed; mLoginResult in memory and the saved current user are
		// left as they are.
		SPUtils.remove(mContext, LOGIN_DATA);
	}
	
	public CurrentUser getCurrentUser() {
		String scUser = (String) SPUtils.get(mContext, CURRENT_USER, "");
		if(TextUtils.isEmpty(scUser)) {
			return null;
		}
		return GsonUtil.gson.fromJson(scUser, CurrentUser.class);
	}
	
	public Response.ErrorListener mEmptyErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// The loading dialog is hidden first, whatever kind of error arrived.
			showLoading(false);
			if (error instanceof TimeoutError) {
				Toast.makeText(mContext, "连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				mEmptyFragment.showType(5);
			}
			
			if (error instanceof ServerError || error instanceof AuthFailureError) {
				Toast.makeText(mContext, "服务器错误", Toast.LENGTH_SHORT).show();
			}
			
			if (error instanceof NetworkError || error instanceof NoConnectionError) {
				mEmptyFragment.showType(5);
			}
		}
	};
}
