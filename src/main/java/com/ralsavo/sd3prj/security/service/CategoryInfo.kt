/*
 * Holds a category lookup result whose equality and hash use only dns, so sets keep one per name.
 */
package com.ralsavo.sd3prj.security.service

import java.util.ArrayList

data class CategoryInfo(val time: Long, val dns: String, val cids: ArrayList<Int>, val ttl: Int) {
    override fun equals(other: Any?): Boolean {
        return if (other == null) false else (other as CategoryInfo).dns == this.dns
    }

    override fun hashCode(): Int {
        return dns.hashCode()
    }
}
