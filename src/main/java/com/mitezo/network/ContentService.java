/*
 * Retrofit declarations for listing, searching, adding and updating content, and for the publish
 * pool. Several calls take the content kind as a path segment ({content}, {contentName} or
 * {contentType}), so one method serves every content kind. Each call takes the full Authorization
 * value from the caller. search returns a plain Object, so callers get no typed result and must
 * read the body themselves.
 */
package com.mitezo.network;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Content;
import com.mitezo.entity.ContentDetail;
import com.mitezo.entity.PoolRecord;
import com.mitezo.entity.PublishRecord;
import com.mitezo.entity.Service;
import com.mitezo.entity.WeixinFouce;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paged calls here pass pageindex and pagesize as query parameters, named the same as in the APIS
 * templates.
 */
public interface ContentService {


    //    获取发布池
    @GET("api/Content/PublishPoolRecord")
    Call<CommonResult<List<PoolRecord>>> getPollRecord(
            @Header("Authorization") String bearer,
            @Query("pageindex") int pageindex,
            @Query("pagesize") int pageSize);

    //	内容发布到发布池(新增)
    @POST("api/{content}/publishPool")
    Call<CommonResult<String>> publichPool(
            @Header("Authorization") String authorization,
            @Path("content") String who,
            @Query("ids") String ids);


    //搜索服务
    @GET("api/Service/Search")
    Call<CommonResult<List<Service>>> get(
            @Header("Authorization") String bearer,
            @Query("type") int type,
            @Query("spID") int spid,
            @Query("pagesize") int pagesize,
            @Query("teamId") int teamId,
            @Query("pageindex") int currentPage);

    //获取内容详情
    @GET("api/{contentName}/Detail/{id}")
    Call<CommonResult<ContentDetail>> detail(
            @Header("Authorization") String authorization,
            @Path("contentName") String who,
            @Path("id") int newsId);


    /**
     * 搜寻内容列表
     *
     * @param bearer       key
     * @param tableName    表名
     * @param classType    分类
     * @param keyWord      关键字
     * @param perPageCount 一页搜寻条数
     * @param nowPageIndex 当前页
     * @return 结果集合
     */
    @GET("api/{contentType}/Search")
    Call<Object> search(
            @Header("Authorization") String bearer,
            @Path("contentType") String tableName,
            @Query("type") int classType,
            @Query("keyword") String keyWord,
            @Query("pagesize") int perPageCount,
            @Query("pageindex") int nowPageIndex
    );

    /**
     * Adds content: the content kind goes into the path and the Content object is sent as the
     * request body; the reply is a CommonResult<String>.
     */
    @POST("api/{contentName}/Add")
    Call<CommonResult<String>> addContent(
            @Header("Authorization") String authorization,
            @Path("contentName") String content,
            @Body Content con);

    /**
     * Takes the same arguments as addContent and differs only in posting to the Update path for
     * that content kind.
     */
    @POST("api/{contentName}/Update")
    Call<CommonResult<String>> updateContent(
            @Header("Authorization") String authorization,
            @Path("contentName") String content,
            @Body Content con);


    //    获取发布历史
    @GET("api/Content/MassHistory")
    Call<CommonResult<List<PublishRecord>>> getMassHistory(
            @Header("Authorization") String bearer,
            @Query("pageindex") int pageIndex,
            @Query("pagesize") int pageSize
    );


    /**
     * Sends the whole WeixinFouce list as the request body. Unlike publichPool, its path names no
     * content kind.
     */
    @POST("api/Content/Publish")
    Call<CommonResult<String>> poolPublish(
            @Header("Authorization") String authorization,
            @Body List<WeixinFouce> who);
}
