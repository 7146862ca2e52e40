/*
 * Declares the Retrofit endpoints for the signed-in user's account: current user and detail
 * lookups, nickname and head image updates, password and detail changes, client id registration,
 * SPUser info, the app version check and logout. Every call takes the token as the Authorization
 * header, and each returns a CommonResult envelope whose data type varies by endpoint.
 */
package com.mitezo.network;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.CurrentUser;
import com.mitezo.entity.Password;
import com.mitezo.entity.SPUser;
import com.mitezo.entity.UpdateInfo;
import com.mitezo.entity.User;
import com.mitezo.entity.UserDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserService
{
    @GET("api/Users/Get")
    Call<CommonResult<CurrentUser>> getCurrentUser(@Header("Authorization") String token);

    @POST("api/Users/UpdateUsersNickName")
    @FormUrlEncoded
    Call<CommonResult<String>> updateUserNickName(@Header("Authorization") String token,
                                                  @Field("nickName") String nickName);

    @POST("api/Users/UpdateHeadImage")
    @FormUrlEncoded
    Call<CommonResult<String>> updateHeadImage(@Header("Authorization") String token,
                                                  @Field("headImage") String headImage);

    @GET("api/System/GetAppVersion ")
    Call<CommonResult<UpdateInfo>> getAppVersion(@Header("Authorization") String token);

    @POST("api/Users/saveClientID")
    Call<CommonResult<String>> saveClientId(@Header("Authorization") String token,
                                            @Query("spClientId") String spClientId);
    @GET("api/Users/GetSPInfo")
    Call<CommonResult<SPUser>> getSPInfo(@Header("Authorization") String token);

    /**
     * Password and User objects are sent as request bodies through the converter, unlike the form
     * fields above.
     */
    @POST("api/Users/UpdatePwd")
    Call<CommonResult<String>> updatePwd(@Header("Authorization") String token,@Body Password password);

    @POST("api/Users/UpdateDetail")
    Call<CommonResult<String>> updateUserDetail(@Header("Authorization") String token,@Body User user);

    @GET("api/Users/Detail")
    Call<CommonResult<UserDetail>> getUserDetail(@Header("Authorization") String token);

    /**
     * Logout sends only the token header and no parameters.
     */
    @POST("api/Users/Logout")
    Call<CommonResult<String>> logout(@Header("Authorization") String token);
}
