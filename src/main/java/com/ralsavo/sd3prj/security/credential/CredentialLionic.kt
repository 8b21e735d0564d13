/*
 * Keeps one login credential as encrypted JSON under a fixed storage key and caches the decoded
 * object in memory. setInstance clears the old copy and writes the new one, getInstance reads and
 * decodes it on first use, and delInstance drops both cache and file. All three lock the companion
 * object.
 */
package com.ralsavo.sd3prj.security.credential

import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 *  Security credential (authentication) persisted in app storage.
 */
class CredentialLionic private constructor(val idToken: String, val uid: String, private val expireTime: Long) {

    companion object {
        private const val DATA = "Cred_Lionic"
        /**
         * Volatile lets the unlocked first read in getInstance see a value set by another thread
         * inside the lock.
         */
        @Volatile private var cachedInstance: CredentialLionic? = null
        @Suppress("DEPRECATION")
        private val itemType: Type = object : TypeToken<CredentialLionic?>() {}.type

        fun delInstance(): Boolean = synchronized(this) {
            cachedInstance = null

            val f = LCApplication.getInstance().getFileStreamPath(DATA)
            // The non-short-circuit and still calls delete, and returns true only when the file
            // existed and was removed.
            f.exists() and f.delete()
        }

        fun getInstance(): CredentialLionic? {
            return CredentialLionic.cachedInstance ?: synchronized(this) {
                // The second check inside the lock stops two threads from both decoding. Missing
                // or empty storage yields null, and nothing is cached.
                CredentialLionic.cachedInstance ?: DeviceUtils.readEncryptedString(DATA)?.takeIf { it.isNotEmpty() }?.let {
                    try {
                        Gson().fromJson<CredentialLionic>(it, itemType)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }?.also { CredentialLionic.cachedInstance = it }
            }
        }

        fun setInstance(idToken: String, uid: String, expiresIn: Int): Boolean = synchronized(this) {
            delInstance()

            // expiresIn is in seconds, so 3600 gives a stored expireTime of now plus 3,600,000 ms.
            // The new value is not cached here, so the next getInstance reloads it.
            val s = Gson().toJson(
                CredentialLionic(idToken, uid, System.currentTimeMillis() + expiresIn*1000),
                itemType)
            DeviceUtils.saveEncryptedString(DATA, s)
        }
    }

    val isExpired
        get() = (null == CredentialLionic.cachedInstance)

    override fun toString(): String {
        return "CredentialLionic(idToken='$idToken', uid='$uid', expireTime=$expireTime)"
    }
}
