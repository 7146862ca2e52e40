package com.like.likeutils.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that does nothing by itself: used bare for calls whose reply is not needed,
 * and as the base whose methods a caller overrides only where it wants to act.
 */
public class RetrofitCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
