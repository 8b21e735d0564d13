/*
 * Record of one packet's time, version, protocol, flags, endpoints, data and uid, where only
 * allowed stays writable.
 */
package com.ralsavo.sd3prj.security.service

data class PacketInfo(
        val time: Long,
        val version: Int,
        val protocol: Int,
        val flags: String,
        val sip: String,
        val sp: Int,
        val dip: String,
        val dp: Int,
        val data: String,
        val uid: Int,
        var allowed: Boolean
)
