/*
 * Declares the Retrofit contract for the cloud scan query: a batch of AvRequest entries goes out
 * wrapped in AvRequestData, and the server answers with AvResponseData holding AvResponse entries.
 * The two wrapper classes hold arrays, so they override equals and hashCode to compare array
 * contents rather than array identity.
 */
package com.ralsavo.sd3prj.security.sdk.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface APIRetrofit {
    /**
     * Only id and sha1 are non-null. APIService looks up each AvResponse.id as a key in its
     * SparseArray of files, so request ids must equal those keys.
     */
    data class AvRequest (
        val id: Int,
        val sha1: String,
        val dexsha1: String?,
        val sigsha1: String?,
        val pkgname: String?,
        val fname: String?,
        val ftype: Int?,
        val fsize: Long?,
        val app: String?,
        val src: String?
    )
    data class AvRequestData (
        val data:Array<AvRequest>
    ) {
        /**
         * A data class would compare the array by reference; contentEquals compares element by
         * element, using AvRequest's generated equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as AvRequestData
            if (!data.contentEquals(other.data)) return false
            return true
        }

        /**
         * Matches equals, so two wrappers with equal contents hash alike.
         */
        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }
    data class AvResponse (
        val id: Int,
        val vname: String?,
        val sens: Int,
        val sev: Int
    )
    data class AvResponseData(
        val data:Array<AvResponse>
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as AvResponseData
            if (!data.contentEquals(other.data)) return false
            return true
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host, dropping any
     * path in the base URL. Returning Response lets the caller check isSuccessful instead of
     * getting an exception on HTTP errors.
     */
    @POST("/cas_api/v2/users/{deviceSSN}/queries")
    @Headers("Content-Type: application/json")
    suspend fun getCASResult(@Path("deviceSSN") deviceSSN: String, @Body request: AvRequestData): Response<AvResponseData>
}
