/*
 * Posts a single query for one URL to the web-category service, with the request JSON also handed
 * to the interceptor, and returns the cat array of the first result.
 */
package com.ralsavo.sd3prj.security.api

import com.google.gson.GsonBuilder

internal suspend fun APIService.getWCFResult(url: String): Array<Int> {
    try {
        val req = APIRetrofit.WCFRequest(0, arrayOf(APIRetrofit.WCFQuery(0, url)))
        val baseUrl = "https://wcf.cloud.example/"
        val retrofit = getAPIRetrofit(baseUrl, getModuleRequestInterceptor(
            GsonBuilder()
                .disableHtmlEscaping()
                .create().toJson(req), ""
        ), false)
        val resp = retrofit.getWCFResult(request = req)
        val body = resp.body()
        if (resp.isSuccessful && body != null) {
            // An empty data array throws here and is caught, so like any failure it yields
            // arrayOf(0).
            return body.data[0].cat
        }
    } catch (err: Exception) {
        err.printStackTrace()
    }
    return arrayOf(0)
}
