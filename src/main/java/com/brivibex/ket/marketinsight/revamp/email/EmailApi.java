/*
 * Retrofit service with one POST to SendEmail/1.0.0 that carries an EmailData body; the trailing
 * Continuation makes it a Kotlin suspend call returning Response<ResponseData>.
 */
package com.brivibex.ket.marketinsight.revamp.email;

import com.brivibex.ket.marketinsight.revamp.email.request.EmailData;
import com.brivibex.ket.marketinsight.revamp.email.response.ResponseData;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EmailApi {

    @POST("SendEmail/1.0.0")
    Object sendEmail(@Body EmailData emailData, Continuation<? super Response<ResponseData>> continuation);
}
