/*
 * Forwards each request down the OkHttp chain and inspects the response that comes back. An HTTP
 * 401 on any call posts an app-wide EventBus event tagged TAG_TOKEN_OVERTIME, so subscribers can
 * react to a rejected token.
 */
package com.mitezo.network;

import com.like.entity.EventWrapper;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHeaderInterceptor implements Interceptor
{
    /**
     * Subscribers compare the EventWrapper tag against this value to recognise the 401 event; the
     * event carries a null payload.
     */
    public static final String TAG_TOKEN_OVERTIME = "overtime";
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        request.headers().newBuilder()
                .add("User-Agent", "imgfornote")
                .add("Content-Type", "application/json; charset=utf-8");

        Response response = chain.proceed(request);
        // After posting, the response is still returned unchanged, so the caller's own callback
        // also sees the 401.
        if (response.code() == 401)
        {
            EventBus.getDefault().post(new EventWrapper(null,TAG_TOKEN_OVERTIME));
        }
        return response;
    }
}
