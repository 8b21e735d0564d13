package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralsavo.sd3prj.security.service.LCVpnService

/**
 * Reloads the VPN when the screen goes on or off (or the delayed screen-off arrives), passing
 * whether the screen is now interactive.
 */
class ScreenStateReceiver(val service: LCVpnService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LCVpnService.VpnCommands.sendReloadCommand(service, intent.action, Intent.ACTION_SCREEN_ON == intent.action)
    }
}
