package com.mitezo.network;

import android.os.Handler;
import android.os.Looper;

import com.like.likeutils.network.GsonUtil;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit, on the API host's root (APIS.BASE_URL): services' paths such as "token"
 * and "api/..." are relative to it. Its OkHttp client carries RequestHeaderInterceptor, which posts
 * the token-expiry event on a 401.
 */
public class RetrofitUtil {

    private static Retrofit sRetrofit;

    public static synchronized <T> T getService(Class<T> service) {
        if (sRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new RequestHeaderInterceptor())
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(APIS.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
                    // Replies reach the callbacks on the main thread, as Retrofit does by itself on
                    // a device; said here so that it holds wherever the app runs.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return sRetrofit.create(service);
    }
}
