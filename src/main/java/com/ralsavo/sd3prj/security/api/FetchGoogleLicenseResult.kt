/*
 * Asks the license endpoint to check a subscription purchase by building one request, serializing
 * it to JSON for the interceptor and sending the same object as the call body. It returns the
 * parsed response, or null on an unsuccessful status, an empty body or any exception.
 */
package com.ralsavo.sd3prj.security.api

import com.ralsavo.sd3prj.security.LCApplication
import com.google.gson.GsonBuilder

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber
internal suspend fun CoroutineScope.fetchGoogleLicenseResult(
    idToken: String,
    productId: String,
    purchaseToken: String,
): APIRetrofit.GoogleLicenseResponse? {
    try {
        val request = APIRetrofit.GoogleLicenseRequest(
            idToken = idToken,
            packageName = LCApplication.getInstance().packageName,
            subscriptionId = productId,
            gptoken = purchaseToken,
        )
        // With HTML escaping off, characters such as < > = & stay literal in the JSON string given
        // to the interceptor.
        val gson = GsonBuilder().disableHtmlEscaping().create()
        val json = gson.toJson(request)
        val apiRetrofit = APIService.getAPIRetrofit(
            url = "https://my.vendor.example/scs/",
            interceptor = APIService.getSCSRequestInterceptor(json = json),
            callKeep = true,
        )
        val response = apiRetrofit.getGoogleLicenseAsync(
            request = request,
        ).await()

        return if (response.isSuccessful) {
            val data = response.body()
            if (data == null) {
                Timber.e("Error: Response body is null")
                null
            } else {
                data
            }
        } else {
            Timber.e(response.errorBody()?.charStream()?.readText() + "Error: ")
            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}
