/*
 * Retrofit declaration for fetching one contact group by id; the caller supplies the whole
 * Authorization header value.
 */
package com.mitezo.network;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.GroupContact;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ContactGroupService {

    @GET("api/ContactsGroup/Detail/{id}")
    Call<CommonResult<GroupContact>> getGroupById(@Header("Authorization") String bearer, @Path("id") String id);

}
