/*
 * Declares the Retrofit endpoints for messages: the latest messages, paged lists by type, the
 * WeChat public info, deleting one message or all of a type, and sending a message. Each method
 * returns a Call that does nothing until the caller executes or enqueues it, and each sends the
 * given token as-is as the Authorization header.
 */
package com.mitezo.network;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.MessageDelete;
import com.mitezo.entity.MessageDetail;
import com.mitezo.entity.MessageListResult;
import com.mitezo.entity.MessageWrapper;
import com.mitezo.entity.PublicInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageService
{
    @GET("api/SPMessage/Latest")
    Call<CommonResult<List<MessageListResult>>> getLatestMessage(@Header("Authorization") String token);

    /**
     * type, pageIndex and pageSize go into the URL query with exactly this casing.
     */
    @GET("api/SPMessage/List")
    Call<CommonResult<List<MessageDetail>>> getMessageList(@Header("Authorization") String token,
                                                     @Query("type") int type,
                                                     @Query("pageIndex") int pageIndex,
                                                     @Query("pageSize") int pageSize);

    @GET("api/Message/WeChat")
    Call<PublicInfo> getWechatInfo(@Header("Authorization") String token);

    /**
     * Retrofit substitutes the id into the path segment and URL-encodes it.
     */
    @DELETE("api/SPMessage/Delete/{id}")
    Call<MessageDelete> deleteMessage(@Header("Authorization") String token,@Path("id") String id);

    @DELETE("api/SPMessage/DeleteByMsgType/{msgType} ")
    Call<CommonResult<String>> deleteAll(@Header("Authorization") String token, @Path("msgType") int msgType);

    /**
     * The MessageWrapper body is serialized by whichever converter the Retrofit instance was built
     * with.
     */
    @POST("api/Message/sendMessage")
    Call<CommonResult<String>> sendMessage(@Header("Authorization") String token, @Body MessageWrapper message);

}
