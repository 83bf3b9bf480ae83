package com.brivibex.ket.marketinsight.revamp.email

import com.brivibex.ket.marketinsight.revamp.email.request.EmailData
import com.brivibex.ket.marketinsight.revamp.email.response.ResponseData
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import retrofit2.Response

/**
 * EmailApi.sendEmail as Kotlin code calls it: EmailApi is a Java interface whose last parameter is
 * the continuation, so Retrofit runs it as a suspend call; this passes the caller's continuation.
 */
suspend fun EmailApi.sendEmail(emailData: EmailData): Response<ResponseData> =
    suspendCoroutineUninterceptedOrReturn { continuation -> sendEmail(emailData, continuation) }
