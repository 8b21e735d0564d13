/*
 * Runs a two-step token exchange. It first trades the code for token data, then asks for token
 * info using the returned ID token on the same client. Only when both calls succeed with bodies
 * does it store the ID token, the info's sub as uid and the expiry in CredentialLionic and return
 * true. Every other outcome returns false.
 */
package com.ralsavo.sd3prj.security.api

import com.ralsavo.sd3prj.security.credential.CredentialLionic

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber
internal suspend fun CoroutineScope.fetchSCS2Token(code: String): Boolean {
    try {
        val apiRetrofit = APIService.getAPIRetrofit(
            url = "https://scs.partner.example/oidc/endpoint/",
            interceptor = APIService.getSCS2RequestInterceptor(),
            callKeep = true,
        )

        val tokenResponse = apiRetrofit.getSCS2TokenAsync(
            code = code,
        ).await()
        if (!tokenResponse.isSuccessful) {
            Timber.e(tokenResponse.errorBody()?.charStream()?.readText() + "Error: ")
            return false
        }

        val scs2TokenData = tokenResponse.body()
        if (scs2TokenData == null) {
            Timber.e("Error: Response body is null")
            return false
        }

        // Reuses the client built above, so this call shares its base URL and interceptor.
        val tokenInfoResponse = apiRetrofit.getSCS2TokenInfoAsync(
            idToken = scs2TokenData.idToken,
        ).await()
        if (!tokenInfoResponse.isSuccessful) {
            Timber.e(tokenInfoResponse.errorBody()?.charStream()?.readText() + "Error: ")
            return false
        }

        val scs2TokenInfo = tokenInfoResponse.body()
        if (scs2TokenInfo == null) {
            Timber.e("Error: Response body is null")
            return false
        }

        // Stored only after both bodies are non-null, so a failure in either call leaves
        // CredentialLionic without this call's values.
        CredentialLionic.setInstance(
            idToken = scs2TokenData.idToken,
            uid = scs2TokenInfo.sub,
            expiresIn = scs2TokenData.expiresIn,
        )

        return true
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
}
