/*
 * Declares the two Retrofit calls to the "token" endpoint. Both POST form-encoded fields: one
 * trades a username and password for a LoginResult, and the other trades a refresh token, with the
 * caller passing the grant type each time.
 */
package com.mitezo.network;

import com.mitezo.entity.LoginResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthService{

    @FormUrlEncoded
    @POST("token")
    Call<LoginResult> getAccessToken(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grantType);

    @FormUrlEncoded
    @POST("token")
    Call<LoginResult> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);
}
