package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralsavo.sd3prj.security.service.LCVpnService

/**
 * Reloads the VPN on a connectivity broadcast (used where network callbacks can't be registered).
 */
class ConnectivityChangeReceiver(val service: LCVpnService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LCVpnService.VpnCommands.sendReloadCommand(service, "connectivity changed", false)
    }
}
