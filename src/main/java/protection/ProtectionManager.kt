package protection

import android.net.VpnService
import android.os.AsyncTask
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.credential.CredentialCallback
import com.ralsavo.sd3prj.security.credential.License
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Grants the protections. A protection is licensed while the stored licence is not expired and
 * covers its feature; web protection is enabled once the user also consented to the VPN
 * (VpnService.prepare gives no consent intent). With no stored licence there is no manager, and
 * access is asked for by refreshing the licence over the network (NetworkCheckTask).
 */
class ProtectionManager private constructor() {

    enum class ProtectionType(val feature: License.LicenseFeature) {
        WEB_PROTECTION(License.LicenseFeature.URL_FILTER)
    }

    fun isEnabled(type: ProtectionType): Boolean {
        return isLicensed(type) && VpnService.prepare(LCApplication.getInstance().appContext) == null
    }

    companion object {
        private val instance = ProtectionManager()

        @Volatile
        private var licensing = false

        fun getInstance(): ProtectionManager? {
            return if (License.getLicense() == null) null else instance
        }

        // True while a licence refresh asked for by requestAccess is running.
        fun isLicensing(): Boolean {
            return licensing
        }

        fun requestAccess(scope: CoroutineScope, type: ProtectionType, onGranted: () -> Unit, onRefused: () -> Unit) {
            scope.launch {
                var granted = isLicensed(type)
                if (!granted) {
                    licensing = true
                    val refreshed = CompletableDeferred<Boolean>()
                    NetworkCheckTask(object : CredentialCallback() {
                        override fun onResult(isSuccess: Boolean) {
                            refreshed.complete(isSuccess)
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    granted = refreshed.await() && isLicensed(type)
                    licensing = false
                }
                if (granted) onGranted() else onRefused()
            }
        }

        private fun isLicensed(type: ProtectionType): Boolean {
            val license = License.getLicense() ?: return false
            return !license.isExpired && license.isServiceAvailable(type.feature)
        }
    }
}
