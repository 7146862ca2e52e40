/*
 * Retrofit declarations for reading contacts and for loading, creating and updating contact
 * groups. Each call takes the full Authorization header value from the caller. Create and update
 * send a GroupContact as the request body and return a CommonResult<String>. The group detail path
 * starts with "/", so Retrofit resolves it against the host root instead of the base URL's path.
 */
package com.mitezo.network;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Contact;
import com.mitezo.entity.GroupCategory;
import com.mitezo.entity.GroupContact;
import com.mitezo.entity.GroupProperties;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContactService {

    @GET("api/Contacts/Get/{id}")
    Call<CommonResult<Contact>> getContactById(@Header("Authorization") String bearer, @Path("id") String id);

    //	获取联系人组信息（用于编辑页面）
    @GET("/api/ContactsGroup/Detail/{id}")
    Call<CommonResult<GroupContact>> getGroupDetail(@Header("Authorization") String bearer, @Path("id") String groupId);

    //	获取联系人组分类(创建联系人组加载属性)
    @GET("api/ContactsGroup/Category")
    Call<CommonResult<List<GroupCategory>>> getGroupCategory(@Header("Authorization") String bearer);

    /**
     * Lists the properties for one group category, selected with the categoryId query parameter.
     */
    @GET("api/ContactsGroup/Properties")
    Call<CommonResult<List<GroupProperties>>> getGroupProperties(@Header("Authorization") String bearer, @Query("categoryId") String categoryId);

    //	创建联系人组
    @POST("api/ContactsGroup/Create")
    Call<CommonResult<String>> createGroup(@Header("Authorization") String authorization, @Body GroupContact group);

    //	联系人组更新
    @POST("api/ContactsGroup/Update")
    Call<CommonResult<String>> updateGroup(@Header("Authorization") String authorization, @Body GroupContact group);


}
