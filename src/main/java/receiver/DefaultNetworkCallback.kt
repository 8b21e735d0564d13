package receiver

import android.net.ConnectivityManager
import android.net.Network
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.service.LCVpnService
import timber.log.Timber

/**
 * Follows the default (active) network and reloads the VPN when another network takes its place.
 */
class DefaultNetworkCallback(val connectivityManager: ConnectivityManager) : ConnectivityManager.NetworkCallback() {

    var defaultNetwork: Network? = connectivityManager.activeNetwork

    override fun onAvailable(network: Network) {
        changed()
    }

    override fun onLost(network: Network) {
        changed()
    }

    private fun changed() {
        val active = connectivityManager.activeNetwork
        Timber.d("Default network = $active")
        if (active != defaultNetwork) {
            defaultNetwork = active
            LCVpnService.VpnCommands.sendReloadCommand(LCApplication.getInstance(), "default network changed", false)
        }
    }
}
