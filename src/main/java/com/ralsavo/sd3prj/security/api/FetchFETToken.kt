/*
 * Exchanges an authorization code for a token through a Retrofit client from APIService and
 * returns the parsed body, or null. An unsuccessful status, an empty body and any thrown exception
 * all yield null, so callers need only a null check.
 */
package com.ralsavo.sd3prj.security.api

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber
internal suspend fun CoroutineScope.fetchFETToken(code: String): APIRetrofit.FETTokenResponse? {
    try {
        val apiRetrofit = APIService.getAPIRetrofit(
            url = "https://login.telecom.example/mga/sps/oauth/oauth20/",
            interceptor = APIService.getFETRequestInterceptor(),
            callKeep = true,
        )

        val response = apiRetrofit.getFETTokenAsync(
            code = code,
            redirectUri = "https://www.vendor-app.example/oauth2/callback",
        ).await()

        // A 2xx status whose body is missing still counts as a failure.
        return if (response.isSuccessful) {
            val token = response.body()
            if (token == null) {
                Timber.e("Error: Response body is null")
                null
            } else {
                token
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
