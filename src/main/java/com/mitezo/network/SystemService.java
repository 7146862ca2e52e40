/*
 * Declares lookup endpoints: a keyword search and a chain of region lists. Each level is queried
 * with a code from the level above: provinces first, then cities by provinceCode, then areas by
 * cityCode. Community lists are filtered by city and area query values, and every call sends the
 * token as the Authorization header.
 */
package com.mitezo.network;

import com.mitezo.entity.Area;
import com.mitezo.entity.City;
import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Community;
import com.mitezo.entity.Province;
import com.mitezo.entity.SearchResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface SystemService
{
    @GET("api/System/Search")
    Call<CommonResult<SearchResult>> search(@Header("Authorization") String token,
                                            @Query("keyword") String keyword);

    @GET("api/System/GetProvince")
    Call<CommonResult<List<Province>>> getProvinceList(@Header("Authorization") String token);

    @GET("api/System/GetCity")
    Call<CommonResult<List<City>>> getCityList(@Header("Authorization") String token,
                                               @Query("provinceCode") String provinceCode);

    @GET("api/System/GetArea")
    Call<CommonResult<List<Area>>> getAreaList(@Header("Authorization") String token,
                                               @Query("cityCode") String cityCode);

    /**
     * Retrofit leaves out a query parameter whose argument is null, so either filter can be
     * dropped by passing null.
     */
    @GET("api/System/GetCommunity")
    Call<CommonResult<List<Community>>> getCommunityList(@Header("Authorization") String token,
                                                         @Query("city") String city,
                                                         @Query("area") String area);
}
