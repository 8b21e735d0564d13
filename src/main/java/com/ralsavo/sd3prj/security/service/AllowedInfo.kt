/*
 * Holds a nullable address string and an integer port, compared by value as a data class.
 */
package com.ralsavo.sd3prj.security.service

data class AllowedInfo(val rAddr: String?, val rPort: Int)
