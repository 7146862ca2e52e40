/*
 * Signs the user in with a username and password through the Retrofit auth service. On success it
 * stores the login result and schedules a repeating alarm that starts RefreshTokenService. It then
 * loads the current user, sends the push registration ID, and replaces itself with IndexActivity.
 */
package com.mitezo.serviceprovider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.LoginResult;
import com.mitezo.network.AuthService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.mitezo.service.RefreshTokenService;
import com.like.likeutils.network.RetrofitCallback;
import com.like.likeutils.storage.SPUtils;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    private AuthService mAuthService;
    @ViewInject(R.id.username)
    EditText mUsername;
    @ViewInject(R.id.pwd)
    EditText mPwd;
    private UserService mUserService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthService = RetrofitUtil.getService(AuthService.class);
        mUserService = RetrofitUtil.getService(UserService.class);
    }

    private void beginRepeatRefresh() {
        Intent serviceIntent = new Intent(m.mContext, RefreshTokenService.class);
        PendingIntent pendingIntent = PendingIntent.getService(m.mContext, 0, serviceIntent, 0);
        long lastRefreshTime = (long) SPUtils.get(m.mContext, "refresh_time", 0L);
        // The interval in milliseconds is expiresIn minus 18000, times 1000; for example,
        // expiresIn 86400 gives (86400 - 18000) * 1000 = 68,400,000 ms. The first trigger falls
        // that long after the stored refresh time. That time defaults to 0 when none is stored,
        // which puts the trigger in the past, so the alarm fires right away.
        long interval = (m.mLoginResult.expiresIn - 18000) * 1000L;
        long triggerAtMillis = lastRefreshTime + interval;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC alarms use wall-clock time and do not wake the device. setRepeating replaces any
        // earlier alarm set with an equal PendingIntent.
        am.setRepeating(AlarmManager.RTC, triggerAtMillis, interval, pendingIntent);
    }

    @Event(R.id.login)
    private void loginClick(View v) {
        String username = mUsername.getText().toString();
        String pwd = mPwd.getText().toString();
        login(username, pwd);
        // Showing the loader after enqueue works because Retrofit delivers the callback on the
        // main thread, and that cannot happen until this click handler returns.
        m.showLoading(true);
    }

    private void login(String username, String pwd) {
        Call<LoginResult> call = mAuthService.getAccessToken(username, pwd, "password");
        call.enqueue(new RetrofitCallback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                m.showLoading(false);
                if (!response.isSuccessful()) {
                    // Only status 400 gets a message; other error statuses just hide the loader.
                    if (response.code() == 400)
                        Toast.makeText(m.mContext, "用户名密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    LoginResult result = response.body();
                    // The login result must be stored first, because the refresh schedule reads
                    // expiresIn from it and the two following requests read the authorization from
                    // it.
                    m.setLoginResult(result);
                    beginRepeatRefresh();
                    Toast.makeText(m.mContext, "登录成功", Toast.LENGTH_SHORT).show();
                    getCurrentUser();
                    saveClientId();
                    Intent intent = new Intent(m.mContext, IndexActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                super.onFailure(call, t);
                m.showLoading(false);
                if (t instanceof IOException) {
                    Toast.makeText(m.mContext, "无网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void getCurrentUser() {
        mUserService.getCurrentUser(m.getAuthorization()).enqueue(new RetrofitCallback<CommonResult<CurrentUser>>() {
            @Override
            public void onResponse(Call<CommonResult<CurrentUser>> call, Response<CommonResult<CurrentUser>> response) {
                if (response.isSuccessful()) {
                    CommonResult<CurrentUser> result = response.body();
                    // Only a success status updates the current user, and the body's data is
                    // stored as received.
                    CurrentUser user = result.data;
                    m.setCurrentUser(user);
                }
            }
        });
    }

    private void saveClientId() {
        // The reply is ignored; a plain RetrofitCallback is passed only so the call runs.
        mUserService.saveClientId(m.getAuthorization(), JPushInterface.getRegistrationID(this)).enqueue(new RetrofitCallback<>());
    }
}
