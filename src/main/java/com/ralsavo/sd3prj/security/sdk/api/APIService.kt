package com.ralsavo.sd3prj.security.sdk.api

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.AvScanResult
import unnamed.CoroutineUtils
import unnamed.Dispatchers
import unnamed.GsonConverterFactory
import unnamed.NullChecks
import unnamed.Retrofit
import unnamed.ScanRecord
import unnamed.StreamUtils
import unnamed.StringExt
import unnamed.ThreatCategory
import java.security.MessageDigest
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class APIService(
    private val clientId: String,
    private val clientSecret: String,
    private val deviceSSN: String) {
    private fun getAvScanAPIRetrofit(gson: Gson?, interceptor: Interceptor): APIRetrofit? {

        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS) // connect timeout
            .readTimeout(15, TimeUnit.SECONDS) // socket timeout
            .addInterceptor(interceptor)

        val okHttpClient = clientBuilder.build()

        return if (gson != null) Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .baseUrl("https://cas.cloud.example")
            .build()
            .create(APIRetrofit::class.java)
        else {
            NullChecks.fail("gson == null")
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

    fun getRequestInterceptor(body: String): Interceptor {
        return Interceptor { chain ->
            val md5 = MessageDigest.getInstance("MD5")
            var base64MD5 = Base64.encodeToString(md5.digest(body.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
            val timestamp = (System.currentTimeMillis()/1000)
            val sha1 = Mac.getInstance("HmacSHA1")

            sha1.init(SecretKeySpec(Objects.requireNonNull(clientSecret.toByteArray(Charsets.UTF_8)), "HmacSHA1"))
            val encodeSignature = Base64.encodeToString(sha1.doFinal(("POST" + '\n'.toString() +
                    base64MD5 + '\n'.toString() +
                    "application/json" + '\n'.toString() + timestamp).toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
            val authorizaion = "SIGV1 " + clientId + ":" + encodeSignature
            // Start Signature
            // POST
            // BASE64(MD5(BODY))
            // application/json
            // timestamp (s)
            val newRequest = chain.request()
                .newBuilder()
                .apply {
                    b(
                        "Content-MD5",
                        base64MD5
                    )
                    b("Timestamp", timestamp.toString())
                    b("Authorization", authorizaion)
                }
                .build()
            chain.proceed(newRequest)
        }
    }

    suspend fun getCASResult(
        scanRequestData: Array<APIRetrofit.AvRequest>,
        scanFileArray: SparseArray<ScanRecord>): ArrayList<AvScanResult> {
        return CoroutineUtils.withContext(Dispatchers.b) {
            val scanCompleteFiles: ArrayList<AvScanResult> = ArrayList()
            try {
                val scanReqJSONObject =
                    APIRetrofit.AvRequestData(scanRequestData)
                val gson = Gson()
                val body = gson.toJson(scanReqJSONObject)
                val retrofit = getAvScanAPIRetrofit(gson, getRequestInterceptor(body))
                retrofit!!.let {
                    val response = it.getCASResult(deviceSSN, scanReqJSONObject)
                    if (response.raw.isSuccessful) {
                        val jsonString = response.body

                         if (jsonString != null) {
                             for (scanResponse in jsonString.data) {

                                 var category = ThreatCategory.CLEAN
                                 var threatName: String? = null
                                 if (scanResponse.id >= 0 &&
                                     !TextUtils.isEmpty(scanResponse.vname) &&
                                     // Not safe
                                     scanResponse.sens <= 2 &&
                                     // Valid status
                                     scanResponse.sev >= 1) {
                                     val splits: Array<String> = StringExt.split(scanResponse.vname!!, arrayOf("."))
                                         .toTypedArray()
                                     if (splits.size == 4) {
                                         val cat = splits[0]
                                         val platform = splits[1]
                                         val fam = splits[2]
                                         if (!TextUtils.isEmpty(cat) &&
                                             !TextUtils.isEmpty(platform) &&
                                             !TextUtils.isEmpty(fam)) {
                                             if (StringExt.contains(platform, "AndroidOS")
                                                 ||
                                                 (StringExt.contains(cat, "Test") &&
                                                     StringExt.contains(platform,
                                                         "File"))
                                             ) {
                                                 category = ThreatCategory.values()
                                                     .firstOrNull { it.displayName == cat } ?: ThreatCategory.CLEAN
                                                 threatName = fam
                                             }
                                         }
                                     }

                                 }
                                 scanCompleteFiles.add(AvScanResult(
                                     scanFileArray[scanResponse.id]!!,
                                     category,
                                     threatName,
                                     System.currentTimeMillis()))
                             }
                         } else {
                             throw Exception("Response body is null")
                         }
                    } else {
                        val err = response.errorBody?.let { StreamUtils.readText(it.a()) }
                        throw Exception(err)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                scanCompleteFiles.clear()
                for (i in 0 until scanFileArray.size()) {
                    scanCompleteFiles.add(AvScanResult(
                        scanFileArray[i]!!,
                        ThreatCategory.CLEAN,
                        null,
                        System.currentTimeMillis()))
                }
            }
            scanCompleteFiles
        }
    }
}
