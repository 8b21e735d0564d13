/*
 * Describes a set of remote calls as annotated interface methods, each tied to a relative path
 * string, along with the data classes that serve as their bodies and results. Three suspend
 * methods target report and queries paths whose path segment defaults to the stored device id, so
 * callers normally pass only a body. Four plain methods cover the token, token info and license
 * paths. Data classes that hold arrays override equals and hashCode to compare contents, because
 * generated data-class equality compares arrays by reference.
 */
package com.ralsavo.sd3prj.security.api

import com.google.gson.annotations.SerializedName
import com.ralsavo.sd3prj.security.device.DeviceUtils
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface APIRetrofit {

    /**
     * The deviceSSN default calls DeviceUtils.getDeviceHash() on every call that omits it, so
     * the id stored at that moment is used rather than one captured earlier. The result carries a
     * raw ResponseBody, which the caller reads itself.
     */
    @POST("cas_api/v1/users/{deviceSSN}/report")
    @Headers("Content-Type: application/json")
    suspend fun getAvReport(
        @Path("deviceSSN") deviceSSN: String = DeviceUtils.getDeviceHash(),
        @Body data: AvReportRequestData
    ): Response<ResponseBody>

    /**
     * Follows the same default-id pattern as getAvReport, but the placeholder is named uuid. The
     * body wraps an array, so one call can carry several CWGRequest entries.
     */
    @POST("cwg_api/v1/users/{uuid}/queries")
    @Headers("Content-Type: application/json")
    suspend fun getCWGResult(
        @Path("uuid") uuid: String = DeviceUtils.getDeviceHash(),
        @Body data: CWGRequestData
    ): Response<CWGResponseData>

    /**
     * Works like getCWGResult, except that the body is a WCFRequest holding an fb integer beside
     * its array of queries.
     */
    @POST("wcf_api/v1/users/{uuid}/queries")
    @Headers("Content-Type: application/json")
    suspend fun getWCFResult(
        @Path("uuid") uuid: String = DeviceUtils.getDeviceHash(),
        @Body request: WCFRequest
    ): Response<WCFResponseData>

    /**
     * Unlike the three methods above, this one is not suspend and takes four separate string
     * fields instead of one body object. The call returns at once with its result wrapped in Deferred.
     */
    @FormUrlEncoded
    @POST("token")
    fun getSCS2TokenAsync(
        // no client id or secret is held anywhere; they go out empty
        @Field("grant_type") grantType: String = "authorization_code",
        @Field("client_id") clientId: String = "",
        @Field("client_secret") clientSecret: String = "",
        @Field("code") code: String
    ): Deferred<Response<SCS2TokenResponse>>

    /**
     * The operation name is carried in the query part of the path string, so this method and
     * getActkLicenseAsync share one base path and differ only in their q and op values.
     */
    @POST("mservice/?q=mobile_service/3.0/license&op=get_expired_date")
    @Headers("Content-Type: application/json")
    fun getGoogleLicenseAsync(@Body request: GoogleLicenseRequest): Deferred<Response<GoogleLicenseResponse>>

    @POST("mservice/?q=mobile_service/3.0/actk&op=activate_license")
    @Headers("Content-Type: application/json")
    fun getActkLicenseAsync(@Body request: ActkLicenseRequest): Deferred<Response<ActkLicenseResponse>>

    /**
     * Takes the id_token as a lone parameter instead of a body, and the fields come back in
     * SCS2TokenInfoResponse.
     */
    @GET("tokeninfo")
    fun getSCS2TokenInfoAsync(@Query("id_token") idToken: String): Deferred<Response<SCS2TokenInfoResponse>>

    @FormUrlEncoded
    @POST("token")
    fun getFETTokenAsync(
        @Field("code") code: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("grant_type") grantType: String = "authorization_code"
    ): Deferred<Response<FETTokenResponse>>

    @POST("mservice/?q=kms/1.6/am_auth&op=auth")
    @Headers("Content-Type: application/json")
    fun getSCSTokenAsync(@Body request: SCSRequest): Deferred<Response<SCSTokenResponse>>

    @POST("mservice/?q=kms/1.6/am_auth&op=auth")
    fun getSCSTokenAsync(): Deferred<Response<SCSTokenResponse>>

    @FormUrlEncoded
    @POST("mservice/?q=ds/1.6/am_sig_file&op=sig_download")
    fun getSignatureListAsync(
        @Field("ticket") ticket: String,
        @Field("msg") msg: String = "verreq"
    ): Deferred<Response<SignatureResponse>>

    @FormUrlEncoded
    @POST("mservice/?q=ds/1.6/am_sig_file&op=sig_download")
    fun getSignatureDownloadAsync(
        @Field("ticket") ticket: String,
        @Field("sig_format") sigFormat: String,
        @Field("sig_category") sigCategory: String,
        @Field("module_type") moduleType: String,
        @Field("release_type") releaseType: String,
        @Field("file_type") fileType: String,
        @Field("file_ver") fileVer: String,
        @Field("file_date") fileDate: String,
        @Field("file_sn") fileSn: String,
        @Field("msg") msg: String = "dlreq"
    ): Deferred<Response<ResponseBody>>

    data class SCSRequest(
        val udid: String,
        val cid: String,
        val oid: String,
        val appVer: String,
        val sdkVer: String,
        val hwid: String
    )

    data class DS(@SerializedName("dls_server_ip") val dlsServerIp: String?)

    data class CS(@SerializedName("cloud_server_ip") val cloudServerIp: String?)

    data class UFN(
        @SerializedName("ufn_node_ip") val ufnNodeIp: String?,
        @SerializedName("ufn_node_port") val ufnNodePort: String?
    )

    data class Authres2(val ticket: String?, val ds: ArrayList<DS>?, val cs: ArrayList<CS>?, val ufn: ArrayList<UFN>?)

    data class SCSTokenResponse(val authres2: Authres2?)

    data class FETTokenResponse(
        @SerializedName("access_token") val accessToken: String?,
        @SerializedName("expires_in") val expiresIn: Int,
        @SerializedName("id_token") val idToken: String?
    )

    data class Sig(
        @SerializedName("module_type") val moduleType: String?,
        @SerializedName("release_type") val releaseType: String?,
        @SerializedName("file_ver") val fileVer: String?,
        @SerializedName("sig_format") val sigFormat: String?,
        @SerializedName("sig_category") val sigCategory: String?,
        @SerializedName("file_type") val fileType: String?,
        @SerializedName("file_date") val fileDate: String?,
        @SerializedName("file_sn") val fileSn: String?
    )

    data class Verres(val sig: ArrayList<Sig>?)

    data class SignatureResponse(val verres: Verres?)

    /**
     * Every field is nullable and mutable, so a report can be filled in field by field, with any
     * gaps left as null.
     */
    data class AvReportRequest(
        var sha1: String?,
        var dexsha1: String?,
        var sigsha1: String?,
        var pkgname: String?,
        var fname: String?
    )

    /**
     * Wraps the request under a single data property, so the fields sit one level down inside the
     * body.
     */
    data class AvReportRequestData(val data: AvReportRequest)

    data class WCFQuery(val id: Int, val url: String)

    /**
     * Worked hash for id 2, empty cat, conf 3 and ttl 4: start at 2, then 31*2+1=63 because an
     * empty array's content hash is 1, then 63*31+3=1956, then 1956*31+4=60640.
     */
    data class WCFResponse(
        val id: Int,
        val cat: Array<Int>,
        val conf: Int,
        val ttl: Int
    ) {
        // Arrays are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The exact-class check also rejects null, because other?.javaClass is then null and
            // cannot match this class.
            if (javaClass != other?.javaClass) return false

            other as WCFResponse

            if (id != other.id) return false
            // Without contentEquals, two responses with equal categories held in distinct array
            // objects would compare unequal and break set or map lookups.
            if (!cat.contentEquals(other.cat)) return false
            if (conf != other.conf) return false
            return ttl == other.ttl
        }

        // Mixes the same four fields that equals compares, with cat taken by content, so equal
        // objects always hash alike.
        override fun hashCode(): Int {
            var result = id
            result = 31 * result + cat.contentHashCode()
            result = 31 * result + conf
            result = 31 * result + ttl
            return result
        }
    }

    data class WCFResponseData(val data: Array<WCFResponse>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as WCFResponseData

            // contentEquals on the outer array calls each WCFResponse.equals, so the comparison
            // reaches down into the nested cat arrays.
            if (!data.contentEquals(other.data)) return false
            return true
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    data class CWGRequest(val id: Int, var url: String)

    /**
     * Holds only scalar fields, so the generated equals and hashCode already compare by value and
     * need no override, unlike WCFResponse, whose cat is an array.
     */
    data class CWGResponse(
        val id: Int,
        val cat: Int,
        val sev: Int,
        @SerializedName("host_type") val hostType: Int,
        val ttl: Int
    )

    data class CWGResponseData(val data: Array<CWGResponse>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CWGResponseData

            // Elements are compared with CWGResponse's generated equals, so two wrappers match
            // only when every entry matches in the same order.
            if (!data.contentEquals(other.data)) return false
            return true
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    data class CWGRequestData(val data: Array<CWGRequest>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CWGRequestData

            if (!data.contentEquals(other.data)) return false
            return true
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    /**
     * fb enters the hash first, followed by the contents of queries. Order inside the array
     * matters, so the same queries listed in a different order give unequal requests.
     */
    data class WCFRequest(val fb: Int, val queries: Array<WCFQuery>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as WCFRequest

            if (fb != other.fb) return false
            if (!queries.contentEquals(other.queries)) return false
            return true
        }

        override fun hashCode(): Int {
            var result = fb
            result = 31 * result + queries.contentHashCode()
            return result
        }
    }

    data class SCS2TokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("expires_in") val expiresIn: Int,
        @SerializedName("id_token") val idToken: String,
        val scope: String,
        @SerializedName("token_type") val tokenType: String
    )

    /**
     * aud is the only array field, which is why this class needs hand-written equals and hashCode.
     * The Long fields hash through Long.hashCode.
     */
    data class SCS2TokenInfoResponse(
        @SerializedName("at_hash") val atHash: String,
        val aud: Array<String>,
        @SerializedName("auth_time") val authTime: Long,
        val exp: Long,
        val iat: Long,
        val iss: String,
        val jti: String,
        val rat: Long,
        val sid: String,
        val sub: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SCS2TokenInfoResponse

            if (atHash != other.atHash) return false
            if (!aud.contentEquals(other.aud)) return false
            if (authTime != other.authTime) return false
            if (exp != other.exp) return false
            if (iat != other.iat) return false
            if (iss != other.iss) return false
            if (jti != other.jti) return false
            if (rat != other.rat) return false
            if (sid != other.sid) return false
            if (sub != other.sub) return false
            return true
        }

        override fun hashCode(): Int {
            var result = atHash.hashCode()
            result = 31 * result + aud.contentHashCode()
            result = 31 * result + authTime.hashCode()
            result = 31 * result + exp.hashCode()
            result = 31 * result + iat.hashCode()
            result = 31 * result + iss.hashCode()
            result = 31 * result + jti.hashCode()
            result = 31 * result + rat.hashCode()
            result = 31 * result + sid.hashCode()
            result = 31 * result + sub.hashCode()
            return result
        }
    }

    /**
     * The defaulted parameters sit before the required packageName, so a caller that keeps the
     * defaults must pass packageName by name. The ssn default reads the device id at the moment
     * the object is built.
     */
    data class GoogleLicenseRequest(
        @SerializedName("id_token") val idToken: String,
        val model: String = "AAV-G02-001",
        val ssn: String = DeviceUtils.getDeviceHash(),
        val apv: String = "v5.2.1",
        @SerializedName("package_name") val packageName: String,
        val subscriptionId: String?,
        val gptoken: String?
    )

    /**
     * The two date strings may be null, while the two flags are always present.
     */
    data class PayInfo(
        @SerializedName("license_begin_date") val licenseBeginDate: String?,
        @SerializedName("license_expired_date") val licenseExpiredDate: String?,
        @SerializedName("license_auto_renewing") val licenseAutoRenewIng: Boolean,
        @SerializedName("license_status") val licenseStatus: Boolean
    )

    /**
     * Each of the three slots is a non-null PayInfo.
     */
    data class Pay(val google: PayInfo, val apple: PayInfo, val lionic: PayInfo)

    data class GoogleLicenseResponse(
        val site: String,
        val ver: String,
        @SerializedName("user_id") val userId: String,
        val pay: Pay,
        @SerializedName("license_begin_date") val licenseBeginDate: String,
        @SerializedName("license_expired_date") val licenseExpiredDate: String,
        @SerializedName("license_status") val licenseStatus: Boolean
    )

    /**
     * Shares the fixed model default with GoogleLicenseRequest but carries no device id.
     */
    data class ActkLicenseRequest(
        @SerializedName("id_token") val idToken: String,
        val model: String = "AAV-G02-001",
        val actk: String
    )

    data class ActkLicense(
        @SerializedName("license_sn") val licenseSn: String,
        @SerializedName("product_sn") val productSn: String,
        @SerializedName("sigp_sn") val sigpSn: String,
        @SerializedName("license_begin_date") val licenseBeginDate: String,
        @SerializedName("license_expired_date") val licenseExpiredDate: String
    )

    data class ActkLicenseResponse(
        val site: String,
        val ver: String,
        @SerializedName("user_id") val userId: String,
        val licenses: Array<ActkLicense>
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ActkLicenseResponse

            if (site != other.site) return false
            if (ver != other.ver) return false
            if (userId != other.userId) return false
            // licenses is compared element by element through ActkLicense's generated equals, and
            // only after site, ver and userId have matched.
            if (!licenses.contentEquals(other.licenses)) return false
            return true
        }

        override fun hashCode(): Int {
            var result = site.hashCode()
            result = 31 * result + ver.hashCode()
            result = 31 * result + userId.hashCode()
            result = 31 * result + licenses.contentHashCode()
            return result
        }
    }
}
