package com.mitezo.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The token server's reply (POST token), also kept as JSON under M.LOGIN_DATA. A refused refresh
 * comes back with error set and no tokens.
 */
public class LoginResult {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * Lifetime of the access token in seconds.
     */
    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("error")
    public String error;
}
