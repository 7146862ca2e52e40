/*
 * Refreshes the stored access token in the background. The saved login JSON is read from shared
 * preferences, and its refresh token is sent with the refresh_token grant. A successful, non-empty
 * answer has the new login data and the refresh time written back before the service stops itself.
 * Missing login data, an unsuccessful answer or an empty body also stop it.
 */
package com.mitezo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.mitezo.entity.LoginResult;
import com.mitezo.network.AuthService;
import com.mitezo.network.GsonConverter;
import com.mitezo.network.RetrofitUtil;
import com.like.likeutils.network.GsonUtil;
import com.like.likeutils.storage.SPUtils;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更新AccessToken
 */
public class RefreshTokenService extends Service {

    /**
     * Set from the saved login JSON at each start that finds some; the refresh request reads its
     * refresh token from here.
     */
    private LoginResult mLoginResult;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AuthService refreshService = RetrofitUtil.getService(AuthService.class);
        String loginData = (String) SPUtils.get(this, "login_data", "");
        if (!TextUtils.isEmpty(loginData)) {
            mLoginResult = GsonConverter.toLoginResult(loginData);
        }
        if (mLoginResult == null) {
            stopSelf();
            return Service.START_STICKY;
        }
        Call<LoginResult> call = refreshService.refreshToken("refresh_token", mLoginResult.refreshToken);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()) {
                    LoginResult refreshResult = response.body();
                    if (refreshResult == null) {
                        stopSelf();
                    } else {
                        // 服务器返回数据，保存当前时间，更新SP
                        SPUtils.put(RefreshTokenService.this, "refresh_time", new Date().getTime());
                        // The whole refreshed result replaces login_data, so the next start sends
                        // the newly issued refresh token.
                        String json = GsonUtil.gson.toJson(refreshResult);
                        SPUtils.put(RefreshTokenService.this, "login_data", json);
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
            }
        });
        return Service.START_STICKY;
    }

}
