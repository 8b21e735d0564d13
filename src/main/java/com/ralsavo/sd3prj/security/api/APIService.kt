package com.ralsavo.sd3prj.security.api

import android.util.Base64
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.PrefsHelper
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Retrofit clients of the vendor servers. The setting SpfsServerHost (SpfsCategory), when set,
 * takes the place of the scheme, host and port of every base URL; each keeps its own path.
 */
object APIService {

    fun getBaseUrl(url: String): String {
        val host = PrefsHelper.getString("SpfsServerHost", null, "SpfsCategory")
        return if (host.isNullOrEmpty()) url else host.trimEnd('/') + URL(url).path
    }

    // logBody is off for downloads, so a signature file is not copied into the log
    fun getAPIRetrofit(url: String, interceptor: Interceptor?, callKeep: Boolean, logBody: Boolean = true): APIRetrofit {
        val loggingInterceptor = HttpLoggingInterceptor(LoggingInterceptorLogger())
        loggingInterceptor.level = if (logBody) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.HEADERS
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(callKeep)
        interceptor?.let { clientBuilder.addInterceptor(it) }
        clientBuilder.addInterceptor(loggingInterceptor)

        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(clientBuilder.build())
            .baseUrl(getBaseUrl(url))
            .build()
            .create(APIRetrofit::class.java)
    }

    fun getSCSRequestInterceptor(json: String): Interceptor = getModuleRequestInterceptor(json, "")

    fun getFETRequestInterceptor(): Interceptor = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
    }

    fun getSCS2RequestInterceptor(): Interceptor = getFETRequestInterceptor()

    /**
     * Sends the body's MD5 and the time with the request. The tree holds no signing key (the
     * callers pass ""), so no signature header is added.
     */
    fun getModuleRequestInterceptor(json: String, key: String): Interceptor = Interceptor { chain ->
        val md5 = MessageDigest.getInstance("MD5").digest(json.toByteArray(Charsets.UTF_8))
        chain.proceed(chain.request().newBuilder()
            .header("Content-MD5", Base64.encodeToString(md5, Base64.NO_WRAP))
            .header("Timestamp", (System.currentTimeMillis() / 1000).toString())
            .build())
    }

    // The length is not known here, so the progress is given once the file is written.
    fun writeFile(input: InputStream, file: File, updateView: (Int) -> Unit) {
        DeviceUtils.copyStream(input, FileOutputStream(file))
        updateView(100)
    }

    fun getWCFResultBasic(url: String): Array<Int> = runBlocking { getWCFResult(url) }

    fun getCWGResultBasic(url: String): Int = runBlocking {
        try {
            val req = APIRetrofit.CWGRequestData(arrayOf(APIRetrofit.CWGRequest(0, url)))
            val retrofit = getAPIRetrofit("https://cwg.cloud.example/", getModuleRequestInterceptor(
                GsonBuilder().disableHtmlEscaping().create().toJson(req), ""), false)
            val resp = retrofit.getCWGResult(data = req)
            val body = resp.body()
            if (resp.isSuccessful && body != null && body.data.isNotEmpty()) body.data[0].cat else 0
        } catch (err: Exception) {
            err.printStackTrace()
            0
        }
    }
}
