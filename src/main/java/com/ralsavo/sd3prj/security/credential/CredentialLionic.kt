package com.ralsavo.sd3prj.security.credential

import b4.c_2
import com.ralsavo.sd3prj.security.LCApplication
import com.google.gson.Gson
import java.lang.reflect.Type
import s9.a_2

/**
 *  Security credential (authentication) persisted in app storage.
 */
class CredentialLionic private constructor(val idToken: String, val uid: String, private val expireTime: Long) {

    companion object {
        private const val DATA = "Cred_Lionic"
        @Volatile private var cachedInstance: CredentialLionic? = null
        @Suppress("DEPRECATION")
        private val itemType: Type = object : a_2<CredentialLionic?>() {}.type

        /**
         * Clears the cache before deleting the file, so a later getInstance reads storage instead
         * of the old credential.
         */
        fun delInstance(): Boolean = synchronized(this) {
            cachedInstance = null

            val f = LCApplication.a_2.a().getFileStreamPath(DATA)
            // Non-short-circuit and: delete runs only if the file exists; a missing file returns
            // false.
            f.exists() and f.delete()
        }

        fun getInstance(): CredentialLionic? {
            // Double-checked read: the volatile field is tested again inside the lock so two
            // callers parse storage only once.
            return CredentialLionic.cachedInstance ?: synchronized(this) {
                // Empty or unparsable stored text yields null and is not cached, so the next call
                // retries.
                CredentialLionic.cachedInstance ?: c_2.o(DATA)?.takeIf { it.isNotEmpty() }?.let {
                    try {
                        Gson().b<CredentialLionic>(it, itemType)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.also { CredentialLionic.cachedInstance = it }
            }
        }

        fun setInstance(idToken: String, uid: String, expiresIn: Int): Boolean = synchronized(this) {
            // Drops the cached and stored credential first; the new one is cached only on the next
            // getInstance.
            delInstance()

            val s = Gson().g(
                CredentialLionic(idToken, uid, System.currentTimeMillis() + expiresIn*1000),
                itemType)
            c_2.p(DATA, s)
        }
    }

    val isExpired
        get() = (null == CredentialLionic.cachedInstance)

    override fun toString(): String {
        return "CredentialLionic(idToken='$idToken', uid='$uid', expireTime=$expireTime)"
    }
}
