/*
 * Immutable record pairing a destination address, port and uid with sent and received totals at a
 * time.
 */
package com.ralsavo.sd3prj.security.service

data class UsageInfo(
        val time: Long,
        val version: Int,
        val protocol: Int,
        val dip: String,
        val dp: Int,
        val uid: Int,
        val sent: Long,
        val received: Long
)
