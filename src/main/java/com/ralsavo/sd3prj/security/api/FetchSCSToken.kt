/*
 * Requests the SCS ticket and server lists, then hands them to CredentialSCS and returns its
 * result. A run block picks the request by the build's provider flavor. For the "free" value
 * shown, it sends a device descriptor (device hash, brand:model, OS release and fixed identifiers)
 * both as JSON for the interceptor and as the call body. The response must carry a non-empty
 * ticket and at least one ds entry. Otherwise, as on any exception or unsuccessful status, the
 * result is false.
 */
package com.ralsavo.sd3prj.security.api

import android.os.Build

import com.ralsavo.sd3prj.security.credential.CredentialSCS
import com.google.gson.GsonBuilder

import com.ralsavo.sd3prj.security.device.DeviceUtils

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber
internal suspend fun CoroutineScope.fetchSCSToken(): Boolean {
    try {
        // Evaluates to the response, or to null if no flavor branch matches.
        val response = run {
            // the provider flavor of this build is "free"
            if ("free" == "free" || "free" == "premium") {
                val udid = DeviceUtils.getDeviceHash()
                val model = "${Build.BRAND}:${Build.MODEL}"
                val sdk = Build.VERSION.RELEASE

                val request = APIRetrofit.SCSRequest(
                    udid = udid,
                    cid = "AAV-G02-001",
                    oid = "AMZ_003",
                    appVer = "v5.0.3",
                    sdkVer = sdk,
                    hwid = model,
                )

                val gson = GsonBuilder().disableHtmlEscaping().create()
                val json = gson.toJson(request)
                val apiRetrofit = APIService.getAPIRetrofit(
                    url = "https://my.vendor.example/scs/",
                    interceptor = APIService.getSCSRequestInterceptor(json = json),
                    callKeep = true,
                )
                val scsRetrofitResponse = apiRetrofit.getSCSTokenAsync(
                    request = request,
                ).await()

                scsRetrofitResponse
            } else if ("free" == "fet") {
                val apiRetrofit = APIService.getAPIRetrofit(
                    url = "https://my.vendor.example/scs/",
                    interceptor = null,
                    callKeep = true,
                )
                val scsRetrofitResponse = apiRetrofit.getSCSTokenAsync().await()

                scsRetrofitResponse
            } else {
                null
            }
        }

        // Comparing to true sends both a null response and an unsuccessful one to the failure
        // branch.
        if (response?.isSuccessful == true) {
            val scsTokenData = response.body()

            if (scsTokenData == null) {
                Timber.e("Error: Response body is null")
                return false
            }

            val authres2Ticket = scsTokenData.authres2?.ticket
            // A missing authres2 or ds list becomes empty, so the size check below rejects it.
            val ds = scsTokenData.authres2?.ds ?: ArrayList()
            val dlsServerIps: MutableList<String> = ArrayList()
            if (authres2Ticket.isNullOrEmpty() || ds.size <= 0) {
                return false
            }

            // Entries with a null or empty dlsServerIp are skipped, so this list can be shorter
            // than ds. For example, three entries with one blank give two IPs.
            for (d in ds) {
                if (!d.dlsServerIp.isNullOrEmpty()) {
                    dlsServerIps.add(d.dlsServerIp)
                }
            }
            return CredentialSCS.setCredentialSCS(authres2Ticket, dlsServerIps,
                scsTokenData.authres2.cs?.mapNotNull { it.cloudServerIp } ?: ArrayList(),
                scsTokenData.authres2.ufn?.map { it.ufnNodeIp + ":" + it.ufnNodePort } ?: ArrayList())
        } else {
            Timber.e(response?.errorBody()?.charStream()?.readText() + "Error: ")
            return false
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
}
