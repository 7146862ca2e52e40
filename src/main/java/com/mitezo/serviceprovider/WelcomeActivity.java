/*
 * A splash screen. It starts the push SDK, shows the welcome image and then checks the stored
 * login. With no login, it heads to the login screen. Otherwise it fetches the current user; a 401
 * reply leads to a token refresh, and a successful refresh also schedules repeating refreshes
 * through AlarmManager. Every route ends in jumpToNext. That method waits 2.5 seconds and then
 * opens the index or the login screen depending only on whether app.mLoginResult is set, so
 * clearing it in jumpToLogin is what sends the user to log in.
 */
package com.mitezo.serviceprovider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.LoginResult;
import com.mitezo.network.AuthService;
import com.mitezo.network.RetrofitUtil;
import com.mitezo.network.UserService;
import com.mitezo.service.RefreshTokenService;
import com.like.likeutils.network.RetrofitCallback;
import com.like.likeutils.storage.SPUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Response;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    @ViewInject(R.id.welcome_img)
    private ImageView mWelcomeImg;

    private UserService mUserService;

    private AuthService mAuthService;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext());

        mUserService = RetrofitUtil.getService(UserService.class);

        mAuthService = RetrofitUtil.getService(AuthService.class);

        mHandler = new Handler();

        Glide.with(app.mContext).load(R.drawable.welcome).into(mWelcomeImg);

        getCurrentUser();
    }


    private void jumpToNext() {
        // The destination is read when the delay ends, not when this is posted, so changes to
        // app.mLoginResult in the meantime still count.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (app.mLoginResult != null) {
                    Intent intent = new Intent(app.mContext, IndexActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(app.mContext, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 2500);
    }

    private void jumpToLogin() {
        // Clearing the login makes jumpToNext choose LoginActivity.
        app.mLoginResult = null;
        jumpToNext();
    }

    private void jumpToIndex() {
        // This opens the index only while app.mLoginResult is still non-null.
        jumpToNext();
    }

    /**
     * 开始重复刷新token
     */
    private void beginRepeatRefresh() {
        Intent intent = new Intent(app.mContext, RefreshTokenService.class);
        // Request code 0 and flags 0 yield the same PendingIntent on each call. AlarmManager
        // cancels an earlier alarm for the same PendingIntent, so calling this again reschedules
        // rather than adding a second alarm.
        PendingIntent pi = PendingIntent.getService(app.mContext, 0, intent, 0);

        // With no stored time the default is 0, so the first trigger lies in the past and the
        // alarm fires right away.
        long lastRefreshTime = (Long) SPUtils.get(app.mContext, "refresh_time", 0L);
        // For example, expiresIn 86400 gives (86400 - 18000) * 1000 = 68,400,000 ms between
        // refreshes. The 1000L keeps the multiplication in long.
        long intervalMills = (app.mLoginResult.expiresIn - 18000) * 1000L;
        //上次刷新时间+间隔后对应的时间点
        long triggerTime = lastRefreshTime + intervalMills;

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(
                AlarmManager.RTC, //设定的是一个绝对式Clock时间
                triggerTime, //Alarm第一次被触发的绝对时间
                intervalMills, //Alarm被触发的频率
                pi
        );
    }

    /**
     * 获取当前用户，然后跳转到主界面
     */
    private void getCurrentUser() {
        if (app.mLoginResult == null) {
            jumpToLogin();
        } else {
            Call<CommonResult<CurrentUser>> call = mUserService.getCurrentUser(app.getAuthorization());
            call.enqueue(new RetrofitCallback<CommonResult<CurrentUser>>() {
                @Override
                public void onResponse(Call<CommonResult<CurrentUser>> call, Response<CommonResult<CurrentUser>> response) {
                    if (!response.isSuccessful()) {
                        // Only 401 leads to a refresh; any other HTTP error clears the login.
                        if (response.code() == 401) {
                            refreshToken();
                        } else {
                            jumpToLogin();
                        }
                    } else {
                        // The user is stored before the jump, so the index starts with it set.
                        CommonResult<CurrentUser> result = response.body();
                        CurrentUser currentUser = result.data;
                        //设置当前登录用户
                        app.setCurrentUser(currentUser);

                        //跳转到主界面
                        jumpToIndex();
                    }
                }

                @Override
                public void onFailure(Call<CommonResult<CurrentUser>> call, Throwable t) {
                    super.onFailure(call, t);
                    // No answer (no network, a timeout) says nothing against the stored login: the
                    // index opens with it.
                    jumpToIndex();
                }
            });
        }
    }


    private void refreshToken() {
        //先调用刷新
        String grantType = "refresh_token";
        String refreshToken = app.mLoginResult.refreshToken;
        Call<LoginResult> refreshCall = mAuthService.refreshToken(grantType, refreshToken);
        refreshCall.enqueue(new RetrofitCallback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (!response.isSuccessful()) {
                    jumpToLogin();
                } else {
                    LoginResult result = response.body();
                    // A successful HTTP reply can still carry an error text, and that is treated
                    // like a failed refresh.
                    if (!TextUtils.isEmpty(result.error)) {
                        jumpToLogin();
                    } else {
                        //设置登录结果
                        app.setLoginResult(result);
                        // This must follow setLoginResult, because it reads expiresIn from the new
                        // login result.
                        beginRepeatRefresh();

                        //跳转到主界面
                        jumpToIndex();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // As for the user check: the index opens with the stored login, and refreshes the
                // token itself on its next 401.
                jumpToIndex();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with JPushInterface.onResume in onResume so the SDK sees each pause and resume of
        // this screen.
        JPushInterface.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
