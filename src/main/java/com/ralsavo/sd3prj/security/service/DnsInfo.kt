/*
 * Holds one DNS answer whose equality and hash use only ip, so same-address answers count as
 * equal.
 */
package com.ralsavo.sd3prj.security.service

data class DnsInfo(val time: Long, val qName: String, val aName: String, val ip: String, var ttl: Int) {
    override fun equals(other: Any?): Boolean {
        return if (other == null) false else (other as DnsInfo).ip == this.ip
    }

    override fun hashCode(): Int {
        return ip.hashCode()
    }
}
