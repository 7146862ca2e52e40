/*
 * Declares the Retrofit endpoints for orders: a paged list filtered by type, detail and tracking
 * lookups by order number, and three POST actions that each take an OrderOper body. Every call
 * sends the token as the Authorization header, and the response types match the CommonResult
 * shapes that GsonConverter parses for orders.
 */
package com.mitezo.network;

import com.mitezo.entity.CommonResult;
import com.mitezo.entity.Order;
import com.mitezo.entity.OrderDetail;
import com.mitezo.entity.OrderOper;
import com.mitezo.entity.OrderTrace;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderService
{
    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path of
     * the base URL, while the other paths here resolve relative to it; the query names pageindex
     * and pagesize are lower case, unlike MessageService.
     */
    @GET("/api/Orders/Get")
    Call<CommonResult<List<Order>>> getOrderList(@Header("Authorization") String token,
                                                 @Query("type") int type,
                                                 @Query("pageindex") int pageindex,
                                                 @Query("pagesize") int pageSize);

    /**
     * Both orderNumber and orderId are sent as query parameters.
     */
    @GET("api/Orders/Detail")
    Call<CommonResult<OrderDetail>> getOrderDetail(@Header("Authorization") String token,
                                                   @Query("orderNumber") String orderNumber,
                                                   @Query("orderId") String orderId);

    @GET("api/Orders/TrackInfo")
    Call<CommonResult<List<OrderTrace>>> getOrderTrack(@Header("Authorization") String token,
                                                       @Query("orderNumber") String orderNumber);

    /**
     * audit, signed and setJoinTime differ only in their path; each POSTs an OrderOper body and
     * gets back a string envelope.
     */
    @POST("api/Orders/Audit")
    Call<CommonResult<String>> audit(@Header("Authorization") String token, @Body OrderOper orderOper);

    @POST("api/Orders/Signed")
    Call<CommonResult<String>> signed(@Header("Authorization") String token, @Body OrderOper orderOper);

    @POST("api/Orders/setJoinTime")
    Call<CommonResult<String>> setJoinTime(@Header("Authorization") String token, @Body OrderOper orderOper);
}
