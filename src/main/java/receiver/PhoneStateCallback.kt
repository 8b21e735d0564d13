package receiver

import android.telephony.PhoneStateListener
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.service.LCVpnService

/**
 * Reloads the VPN when the mobile data connection changes state (used with the connectivity
 * broadcast where network callbacks can't be registered).
 */
class PhoneStateCallback : PhoneStateListener() {

    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        LCVpnService.VpnCommands.sendReloadCommand(LCApplication.getInstance(), "data connection state changed", false)
    }
}
