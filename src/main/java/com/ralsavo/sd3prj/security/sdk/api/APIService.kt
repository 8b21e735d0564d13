/*
 * Sends a batch of file hashes to a cloud scanning endpoint and turns the answers into
 * ItemScanResult entries. getCASResult serialises the request once with Gson, builds a signing
 * interceptor around that JSON string and a new Retrofit client around the interceptor, then calls
 * the endpoint on Dispatchers.IO. The Content-MD5 value is taken from gson.toJson, while the sent
 * body comes from the converter using the same Gson instance and object. Each response entry is
 * matched to its file by id and classified from its vname. Any failure replaces the whole list
 * with CLEAN, PATTERN_NONE entries for every file.
 */
package com.ralsavo.sd3prj.security.sdk.api

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import com.google.gson.Gson
import com.ralsavo.sd3prj.security.api.APIService.getBaseUrl
import com.ralsavo.sd3prj.security.item.ItemScanFile
import com.ralsavo.sd3prj.security.item.ItemScanResult
import com.ralsavo.sd3prj.security.item.ItemScanType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.security.MessageDigest
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * clientId is sent in plain text in the Authorization header, clientSecret is used only as the
 * HMAC key, and deviceSSN fills the URL path.
 */
class APIService(
    private val clientId: String,
    private val clientSecret: String,
    private val deviceSSN: String) {
    /**
     * Returns null only when gson is null. A new OkHttpClient is built on each call because the
     * interceptor is bound to one request body.
     */
    private fun getAvScanAPIRetrofit(gson: Gson?, interceptor: Interceptor): APIRetrofit? {

        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS) // connect timeout
            .readTimeout(15, TimeUnit.SECONDS) // socket timeout
            .addInterceptor(interceptor)

        val okHttpClient = clientBuilder.build()

        return if (gson != null) Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .baseUrl(getBaseUrl("https://cas.cloud.example"))
            .build()
            .create(APIRetrofit::class.java)
        else {
            Timber.e("gson == null")
            null
        }
    }

    private fun getLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                Log.d("AV_SCAN_SDK", message)
            }
        })
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return loggingInterceptor
    }

    /**
     * Signs the captured body string rather than reading the body from the chain, so the
     * interceptor is only valid for the request whose body is exactly that string.
     */
    fun getRequestInterceptor(body: String): Interceptor {
        return Interceptor { chain ->
            val md5 = MessageDigest.getInstance("MD5")
            var base64MD5 = Base64.encodeToString(md5.digest(body.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
            // Integer division drops the milliseconds; the same seconds value goes into the
            // Timestamp header so the server can rebuild the signed string.
            val timestamp = (System.currentTimeMillis()/1000)
            val sha1 = Mac.getInstance("HmacSHA1")

            sha1.init(SecretKeySpec(Objects.requireNonNull(clientSecret.toByteArray(Charsets.UTF_8)), "HmacSHA1"))
            val encodeSignature = Base64.encodeToString(sha1.doFinal(("POST" + '\n'.toString() +
                    base64MD5 + '\n'.toString() +
                    "application/json" + '\n'.toString() + timestamp).toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
            // The header takes the form "SIGV1 <clientId>:<Base64 HMAC>".
            val authorization = "SIGV1 " + clientId + ":" + encodeSignature
            // Start Signature
            // POST
            // BASE64(MD5(BODY))
            // application/json
            // timestamp (s)
            val newRequest = chain.request()
                .newBuilder()
                .apply {
                    // header() replaces any existing header of the same name rather than adding a
                    // second one.
                    header(
                        "Content-MD5",
                        base64MD5
                    )
                    header("Timestamp", timestamp.toString())
                    header("Authorization", authorization)
                }
                .build()
            chain.proceed(newRequest)
        }
    }

    /**
     * Precondition: every request id is a key in scanFileArray. A missing key makes the !! lookup
     * below throw, and that exception leads to the all-files fallback.
     */
    suspend fun getCASResult(
        scanRequestData: Array<APIRetrofit.AvRequest>,
        scanFileArray: SparseArray<ItemScanFile>): ArrayList<ItemScanResult> {
        return withContext(Dispatchers.IO) {
            val scanCompleteFiles: ArrayList<ItemScanResult> = ArrayList()
            try {
                val scanReqJSONObject =
                    APIRetrofit.AvRequestData(scanRequestData)
                val gson = Gson()
                val body = gson.toJson(scanReqJSONObject)
                val retrofit = getAvScanAPIRetrofit(gson, getRequestInterceptor(body))
                // A null client makes !! throw, and the catch turns this into the fallback.
                retrofit!!.let {
                    val response = it.getCASResult(deviceSSN, scanReqJSONObject)
                    if (response.isSuccessful) {
                        val responseData = response.body()

                         if (responseData != null) {
                             // In this path there is one result per response entry, in response
                             // order; a file the server does not mention gets no result.
                             for (scanResponse in responseData.data) {

                                 var category = ItemScanType.CLEAN
                                 var threatName: String? = null
                                 // Entries failing any of these checks stay CLEAN with no threat
                                 // name.
                                 if (scanResponse.id >= 0 &&
                                     !TextUtils.isEmpty(scanResponse.vname) &&
                                     // Not safe
                                     scanResponse.sens <= 2 &&
                                     // Valid status
                                     scanResponse.sev >= 1) {
                                     // For example, "A.AndroidOS.B.c" splits into four parts: cat
                                     // "A", platform "AndroidOS" and fam "B". The fourth part is
                                     // ignored, and a vname with any other number of parts stays
                                     // CLEAN.
                                     val splits: Array<String> = scanResponse.vname!!.split(".")
                                         .toTypedArray()
                                     if (splits.size == 4) {
                                         val cat = splits[0]
                                         val platform = splits[1]
                                         val fam = splits[2]
                                         if (!TextUtils.isEmpty(cat) &&
                                             !TextUtils.isEmpty(platform) &&
                                             !TextUtils.isEmpty(fam)) {
                                             // Accepts any AndroidOS platform, or a cat containing
                                             // "Test" whose platform contains "File".
                                             if (platform.contains("AndroidOS")
                                                 ||
                                                 (cat.contains("Test") &&
                                                     platform.contains(
                                                         "File"))
                                             ) {
                                                 // If no ItemScanType name equals cat, the category
                                                 // falls back to CLEAN while threatName is still set
                                                 // to fam.
                                                 category = ItemScanType.values()
                                                     .firstOrNull { it.getName() == cat } ?: ItemScanType.CLEAN
                                                 threatName = fam
                                             }
                                         }
                                     }

                                 }
                                 // Each entry gets its own timestamp taken when it is added.
                                 scanCompleteFiles.add(ItemScanResult(
                                     scanFileArray[scanResponse.id]!!,
                                     category,
                                     threatName,
                                     ItemScanResult.ScanPattern.PATTERN_CLOUD,
                                     System.currentTimeMillis()))
                             }
                         } else {
                             // Thrown so that the catch produces the fallback list.
                             throw Exception("Response body is null")
                         }
                    } else {
                        // The error body text becomes the exception message, which is null when
                        // there is no error body.
                        val err = response.errorBody()?.let { it.charStream().readText() }
                        throw Exception(err)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Discards partial results added before a failure part-way through the loop.
                scanCompleteFiles.clear()
                // No cloud verdict: the files keep the pattern of an unmatched local result
                for (i in 0 until scanFileArray.size()) {
                    // valueAt walks every stored file in ascending key order, whether or not it
                    // was in the request.
                    scanCompleteFiles.add(ItemScanResult(
                        scanFileArray.valueAt(i)!!,
                        ItemScanType.CLEAN,
                        null,
                        ItemScanResult.ScanPattern.PATTERN_NONE,
                        System.currentTimeMillis()))
                }
            }
            // The list is never null, and it is empty only when the success path got no response
            // entries or scanFileArray is empty.
            scanCompleteFiles
        }
    }
}
