package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.ralsavo.sd3prj.security.service.LCVpnService
import timber.log.Timber

/**
 * Reloads the VPN when the device leaves idle (doze) mode; entering it changes nothing.
 */
class IdleModeReceiver(val service: LCVpnService) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        Timber.d("Idle mode = " + powerManager.isDeviceIdleMode)
        if (!powerManager.isDeviceIdleMode) {
            LCVpnService.VpnCommands.sendReloadCommand(service, "idle state changed", false)
        }
    }
}
