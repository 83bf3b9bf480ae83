/*
 * Retrofit service with one GET that fetches instrument events for a symbol; the Continuation
 * parameter makes it a Kotlin suspend call yielding Response<ChartResponse>.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.test;

import com.brivibex.ket.marketinsight.revamp.technicalinsight.test.request.ChartData;
import com.brivibex.ket.marketinsight.revamp.technicalinsight.test.response.ChartResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TradingCentralApi {

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root, and the
     * ChartData object is sent as the requestData query value after Retrofit converts it to a
     * string.
     */
    @GET("/instrumentevents/v3/{symbol}")
    Object getInstrumentEvents(
            @Path("symbol") String symbol,
            @Query("requestData") ChartData body,
            Continuation<? super Response<ChartResponse>> continuation);
}
