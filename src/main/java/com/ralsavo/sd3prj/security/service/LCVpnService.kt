/*
 * Runs a VpnService that routes device traffic through a native tunnel and decides, per
 * destination, whether a connection is allowed by matching the destination IP's cached domain name
 * against a whitelist and category lookups. onStartCommand turns each start intent into a Message
 * on a dedicated HandlerThread, where CommandHandler starts, reloads or stops the VPN interface
 * and the native thread. Start requests hold a shared reference-counted wake lock, and the handler
 * releases it after each command. Network callbacks and receivers send RELOAD intents back through
 * the same path. Native callbacks read dnsCache and categoryCache, and the
 * "SafeBrowsingWebProtectionEnable" preference gates reloads and restarts.
 */
package com.ralsavo.sd3prj.security.service

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.Process
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.net.ConnectivityManagerCompat

import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.api.APIService
import com.ralsavo.sd3prj.security.database.LogDao

import com.ralsavo.sd3prj.security.device.PrefsHelper
import timber.log.Timber
import com.ralsavo.sd3prj.security.device.NotificationHelper
import com.ralsavo.sd3prj.security.device.DeviceUtils
import protection.ProtectionManager
import protection.ProtectionManager.ProtectionType
import receiver.ConnectivityChangeReceiver
import receiver.DefaultNetworkCallback
import receiver.IdleModeReceiver
import receiver.PhoneStateCallback
import receiver.ScreenStateReceiver

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MalformedURLException
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * One service instance owns the native context, the tunnel thread, the VPN descriptor and every
 * registered listener, and onDestroy releases each of them.
 */
class LCVpnService : VpnService() {

    /**
     * Parent job of scope; onDestroy cancels it, which ends any coroutine started through scope,
     * such as the licence access request in isAddressAllowed.
     */
    val job = Job()
    val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Monitor held around jni_done and the reset of nativeContext, so the native context is freed
     * and zeroed as one step.
     */
    val lock = Any()
    /**
     * Handle returned by jni_init and passed to every native call; 0 means no native context
     * exists.
     */
    private var nativeContext: Long = 0
    /**
     * Set by startTunnel and cleared by runTunnel once jni_run returns; stopTunnel polls it to
     * know when the native loop has ended.
     */
    private var tunnelThread: Thread? = null
    private var commandLooper: Looper? = null
    private var commandHandler: CommandHandler? = null
    private var vpnBuilder: VpnBuilder? = null
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Set by a STOP intent carrying "Temporary" = true; while it is set, RELOAD commands are
     * dropped until a START clears it.
     */
    private var temporaryStop = false
    /**
     * ENFORCING after startForeground has been called with the service notification; NONE after a
     * non-temporary stop.
     */
    private var foregroundState = ForegroundState.NONE
    /**
     * Keyed by IP address string and filled by dnsResolved, so isAddressAllowed can map a packet's
     * destination IP back to the queried name.
     */
    private val dnsCache = HashMap<String, DnsInfo>()
    /**
     * Keyed by domain name; each entry holds category ids with a fetch time and TTL, and stale
     * entries are refetched.
     */
    private val categoryCache = HashMap<String, CategoryInfo>()

    var idleReceiver: IdleModeReceiver? = null
    var idleReceiverRegistered = false

    var screenReceiver: ScreenStateReceiver? = null
    var screenReceiverRegistered = false

    var networkCallback: ConnectivityManager.NetworkCallback? = null

    var connectivityReceiver: ConnectivityChangeReceiver? = null
    var connectivityReceiverRegistered = false

    var phoneStateListener: PhoneStateCallback? = null
    var phoneStateListenerRegistered = false

    var defaultNetworkCallback: DefaultNetworkCallback? = null

    /**
     * Written under the service monitor in acquireWakeLock and onDestroy, but read without a lock
     * in releaseWakeLock, hence volatile.
     */
    @Volatile
    private var wakeLock: PowerManager.WakeLock? = null

    private external fun jni_init(sdk: Int): Long
    private external fun jni_start(context: Long, loglevel: Int)
    private external fun jni_run(context: Long, tunfd: Int, fwd53: Boolean, rcode: Int)
    private external fun jni_stop(context: Long)
    private external fun jni_clear(context: Long)
    private external fun jni_get_mtu(): Int
    private external fun jni_done(context: Long)
    private external fun jni_socks5(addr: String?, port: Int, username: String?, password: String?)
    private external fun jni_getprop(name: String?): String?

    init {
        // All external jni_* functions in this class resolve against this native library, loaded
        // each time an instance is constructed.
        System.loadLibrary("lionic")
    }

    /**
     * Returns false for every name; the name is only logged.
     */
    private fun isDomainBlocked(name: String): Boolean {
        Timber.d("isDomainBlocked: $name")
        return false
    }

    /**
     * Finds the app uid that owns a TCP or UDP connection through
     * ConnectivityManager.getConnectionOwnerUid, an API available from Android 10.
     */
    private fun getUidQ(version: Int, protocol: Int, saddr: String, sport: Int, daddr: String, dport: Int): Int {
        // Protocol numbers 6 and 17 are TCP and UDP, the only ones the owner lookup accepts;
        // anything else yields -1 without a query.
        if (protocol != 6 && protocol != 17) return -1

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val source = InetSocketAddress(saddr, sport)
        val destination = InetSocketAddress(daddr, dport)

        Timber.d("Get uid local = $source remote = $destination")
        val uid = connectivityManager.getConnectionOwnerUid(protocol, source, destination)
        Timber.d("Get uid = $uid")
        return uid
    }

    private fun dnsResolved(info: DnsInfo) {
        Timber.d("dnsResolved: $info")
        // Raises the TTL to at least 259200000, so a shorter TTL from the answer is replaced and a
        // longer one is kept.
        info.ttl = Math.max(259200000, info.ttl)
        // A later answer for the same IP overwrites the earlier name, so only the newest query for
        // that address is remembered.
        dnsCache[info.ip] = info
    }

    fun accountUsage(usageInfo: UsageInfo) {
        Timber.d("accountUsage: $usageInfo")
    }

    /**
     * Returns AllowedInfo(null, 0) to let a packet through and null to block it. Null comes back
     * only when a category is blocked, no licence check is pending, and web protection is enabled.
     */
    @Throws(MalformedURLException::class)
    fun isAddressAllowed(packetInfo: PacketInfo): AllowedInfo? {
        Timber.d("isAddressAllowed: $packetInfo")
        // Allow native processes
        if (packetInfo.uid < 2000 &&
            (packetInfo.protocol == 1 || packetInfo.protocol == 58 || packetInfo.protocol == 6 || packetInfo.protocol == 17)
        ) return AllowedInfo(null, 0)

        // Allow self
        if (packetInfo.uid == Process.myUid()) return AllowedInfo(null, 0)

        // Check DNS
        var dname: String? = null
        // Without a cached DNS answer for the destination IP, the name is unknown and the packet
        // is allowed.
        val dnsInfo = dnsCache[packetInfo.dip]
        if (dnsInfo != null) dname = dnsInfo.qName
        Timber.d("Dns = $dname")
        if (dname == null) return AllowedInfo(null, 0)
        // Check DNS whitelist
        var whitelisted = false
        val items = LCApplication.getInstance().database.whitelistDao().all
        for (item in items) {
            if (dname.endsWith(item.domain)) {
                whitelisted = true
                break
            }
        }
        Timber.d("Whitelist = $whitelisted")
        if (whitelisted) return AllowedInfo(null, 0)

        // Check CWG category
        var catIds: ArrayList<Int>? = null
        // A cached entry counts only while time + ttl lies in the future. With time 1000, ttl 500
        // and now 1600, the sum is 1500, so catIds stays empty and the lookup below runs again.
        val catInfo = categoryCache[dname]
        if (catInfo != null) {
            Timber.d("$catInfo")
            catIds = ArrayList<Int>()
            val ctime = catInfo.time + catInfo.ttl
            val ptime = System.currentTimeMillis()
            if (ctime > ptime) {
                catIds.addAll(catInfo.cids)
            }
        }

        Timber.d("Category = $catIds")
        // Both a missing entry and an expired or empty one lead to a fresh lookup, so a domain
        // cached with no categories is looked up again on every packet.
        if (catIds == null || catIds.isEmpty()) {
            catIds = ArrayList<Int>()
            // The CWG lookup is tried first. The WCF lookup runs only when CWG returns no positive
            // id, and its whole list is taken.
            val catId: Int = APIService.getCWGResultBasic(dname)
            if (catId > 0) catIds.add(catId)
            if (catIds.size == 0) {
                val category = APIService.getWCFResultBasic(dname)
                val catIds1: List<Int> = category.toList()
                if (catIds1.isNotEmpty()) {
                    catIds.addAll(catIds1)
                }
            }
            val ctime = System.currentTimeMillis()
            // Stores the result even when no id was found, with the current time and the same
            // fixed TTL used by dnsResolved.
            categoryCache[dname] = CategoryInfo(ctime, dname, catIds, 259200000)
        }

        var allowed = true
        for (catId in catIds) {
            // Each id maps to at most one preference key, checked in this order, so an id listed
            // in two arrays uses the first group that contains it.
            val option: String? = when {
                maliciousCategoryIds.contains(catId) -> "SafeBrowsingWebProtectionCategoryMalicious"
                adultCategoryIds.contains(catId) -> "SafeBrowsingWebProtectionCategoryAdult"
                gamesCategoryIds.contains(catId) -> "SafeBrowsingWebProtectionCategoryGames"
                socialCategoryIds.contains(catId) -> "SafeBrowsingWebProtectionCategorySocial"
                shoppingCategoryIds.contains(catId) -> "SafeBrowsingWebProtectionCategoryShopping"
                videoCategoryIds.contains(catId) -> "SafeBrowsingWebProtectionCategoryVideo"
                else -> null
            }
            // Any single id whose category preference is set turns the whole packet to blocked;
            // ids without a group are ignored.
            if (option != null) {
                val blocked = PrefsHelper.getBoolean(
                    option,
                    false,
                    "SafeBrowsingCategory"
                )
                if (blocked) {
                    allowed = false
                }
            }
        }
        packetInfo.allowed = allowed
        Timber.d("Allowed = " + packetInfo.allowed)
        if (!allowed) {
            val pm = ProtectionManager.getInstance()
            // With no manager instance or a licence check in progress, the access request runs on
            // scope. The second callback passed sends a STOP command with reason "license", and
            // the packet still falls through to the allow result below.
            if (pm == null || ProtectionManager.isLicensing()) {
                ProtectionManager.requestAccess(scope, ProtectionType.WEB_PROTECTION, {}, {
                    VpnCommands.sendStopCommand(this, "license")
                })
            } else if (pm.isEnabled(ProtectionType.WEB_PROTECTION)) {
                // Zeroing seconds and milliseconds stores the log time at whole-minute resolution,
                // e.g. 10:42:37.512 becomes 10:42:00.000.
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // The entry records the first id in the list, which may differ from the id that
                // caused the block.
                LCApplication.getInstance().database.logDao().insert(LogDao.LogEntry(catIds[0], calendar.timeInMillis, dname))
                return null
            }
        }

        // Reached for allowed packets and for blocked ones when protection is disabled or a
        // licence request was started.
        return AllowedInfo(null, 0)
    }

    fun logPacket(packetInfo: PacketInfo) {
        Timber.d("logPacket: $packetInfo")
    }

    fun nativeError(error: Int, message: String) {
        Timber.d("nativeError: ($error)$message")
    }

    /**
     * A non-null reason from the native side turns off the enable preference. sendReloadCommand
     * and a recreated start intent read that preference, so later reloads are skipped and a system
     * restart becomes STOP.
     */
    fun nativeExit(reason: String?) {
        Timber.d("nativeExit: $reason")
        if (reason != null) {
            PrefsHelper.putBoolean(
                "SafeBrowsingWebProtectionEnable",
                false,
                "SafeBrowsingCategory"
            )
        }
    }

    /**
     * Creates the lock lazily and returns the same instance afterwards, so releaseWakeLock can
     * call it just to obtain the lock without acquiring it.
     */
    @Synchronized
    fun acquireWakeLock(): PowerManager.WakeLock? {
        if (wakeLock == null) {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name) + " wakelock")
            // Reference counting means each acquire in onStartCommand needs its own release in
            // handleMessage; onDestroy releases in a loop until the count reaches zero.
            wakeLock?.setReferenceCounted(true)
        }
        return wakeLock
    }

    /**
     * Signals the native loop with jni_stop, waits for the tunnel thread to end, then resets
     * native state with jni_clear; the context itself stays alive for a later startTunnel.
     */
    fun stopTunnel() {
        Timber.d("stopNative")
        if (tunnelThread != null) {
            Timber.d("Stopping tunnel thread")
            jni_stop(nativeContext)
            var thread: Thread? = tunnelThread
            while (thread != null && thread.isAlive) {
                try {
                    Timber.d("Joining tunnel thread context = $nativeContext")
                    thread.join()
                } catch (ex: InterruptedException) {
                    Timber.d("Joined tunnel interrupted")
                }
                // runTunnel nulls tunnelThread when jni_run returns, so re-reading it ends the
                // loop; an interrupted join retries instead of giving up.
                thread = tunnelThread
            }
            tunnelThread = null
            // Runs only after the thread has finished, so the native side is not cleared while
            // jni_run is still using it.
            jni_clear(nativeContext)
            Timber.d("Stopped tunnel thread")
        }
    }

    /**
     * Each ordinal doubles as Message.what in onStartCommand, which lets the handler check for
     * pending START or RELOAD messages by ordinal.
     */
    enum class Command {
        RUN, START, RELOAD, STOP, STATS, SET, HOUSE_HOLDING, WATCHDOG
    }

    enum class ForegroundState {
        NONE, ENFORCING
    }

    object VpnCommands {
        /**
         * A null context sends nothing. The STOP is non-temporary, so stopVpn also leaves the
         * foreground and stops the service.
         */
        fun sendStopCommand(context: Context?, reason: String?) {
            context?.apply {
                val intent = Intent(this, LCVpnService::class.java)
                intent.putExtra("Command", Command.STOP)
                intent.putExtra("Reason", reason)
                intent.putExtra("Temporary", false)

                // Starting as a foreground service obliges the service to call startForeground
                // soon after it starts.
                ContextCompat.startForegroundService(this, intent)
            }
        }

        /**
         * Sends nothing while the enable preference is false, so network callbacks cannot restart
         * a VPN the user has switched off.
         */
        fun sendReloadCommand(context: Context?, reason: String?, interactive: Boolean) {
            context?.apply {
                val protectionEnabled = PrefsHelper.getBoolean(
                    "SafeBrowsingWebProtectionEnable",
                    false,
                    "SafeBrowsingCategory"
                )
                if (protectionEnabled) {
                    val intent = Intent(this, LCVpnService::class.java)
                    intent.putExtra("Command", Command.RELOAD)
                    intent.putExtra("Reason", reason)
                    intent.putExtra("Interactive", interactive)

                    ContextCompat.startForegroundService(this, intent)
                }
            }
        }
    }

    /**
     * Every setting passes through one of the record-keeping methods, which copy it into lists
     * before forwarding to the platform Builder, so two builders can be compared for equality.
     */
    inner class VpnBuilder : Builder() {
        var mtu = 0
        val addressList = ArrayList<String>()
        val routeList = ArrayList<String>()
        val dnsList = ArrayList<InetAddress>()
        val disallowedList = ArrayList<String>()
        var activeNetwork: NetworkInfo? = null

        init {
            val connectivityManager =
                this@LCVpnService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The network type captured here is part of equals, so a change of active network
            // makes a rebuilt configuration differ.
            activeNetwork = connectivityManager.activeNetworkInfo
        }

        fun addLocalAddress(prefixLength: Int, address: String) {
            addressList.add("$address/$prefixLength")
            super.addAddress(address, prefixLength)
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun addDisallowedPackage(packageName: String) {
            disallowedList.add(packageName)
            super.addDisallowedApplication(packageName)
        }

        fun addDnsServerAddress(address: InetAddress) {
            dnsList.add(address)
            super.addDnsServer(address)
        }

        fun addRouteCidr(prefix: Int, ip: String) {
            routeList.add("$ip/$prefix")
            super.addRoute(ip, prefix)
        }

        override fun setMtu(mtu: Int): Builder {
            this.mtu = mtu
            super.setMtu(mtu)
            return this
        }

        override fun addAddress(address: String, prefixLength: Int): Builder {
            addLocalAddress(prefixLength, address)
            return this
        }

        override fun addRoute(address: String, prefixLength: Int): Builder {
            addRouteCidr(prefixLength, address)
            return this
        }

        override fun addRoute(address: InetAddress, prefixLength: Int): Builder {
            val hostAddress = address.hostAddress
            val cidr = if (hostAddress == null) "" else "$hostAddress/"
            routeList.add(cidr + prefixLength)
            super.addRoute(address, prefixLength)
            return this
        }

        override fun addDnsServer(address: InetAddress): Builder {
            addDnsServerAddress(address)
            return this
        }

        @Throws(PackageManager.NameNotFoundException::class)
        override fun addDisallowedApplication(packageName: String): Builder {
            addDisallowedPackage(packageName)
            return this
        }

        override fun equals(other: Any?): Boolean {
            // Order-insensitive comparison: same network type and MTU, lists of equal size, and
            // each list contained in the other. If either side has no active network, the builders
            // never count as equal, and startForegroundVpn then re-establishes the interface.
            return other != null && other is VpnBuilder && activeNetwork != null && other.activeNetwork != null && activeNetwork!!.type == other.activeNetwork!!.type && mtu == other.mtu && addressList.size == other.addressList.size && routeList.size == other.routeList.size && dnsList.size == other.dnsList.size && disallowedList.size == other.disallowedList.size && other.addressList.containsAll(addressList) && other.routeList.containsAll(
                routeList
            ) && other.dnsList.containsAll(dnsList) && other.disallowedList.containsAll(disallowedList)
        }

        override fun hashCode(): Int {
            // Hash of 31-multiplied parts over the network info, MTU and the four lists.
            var hash = if (activeNetwork == null) 0 else activeNetwork.hashCode()
            hash = hash * 31 + mtu
            hash = hash * 31 + addressList.hashCode()
            hash = hash * 31 + routeList.hashCode()
            hash = hash * 31 + dnsList.hashCode()
            hash = hash * 31 + disallowedList.hashCode()
            return hash
        }
    }

    inner class CommandHandler(looper: Looper) : Handler(looper) {
        /**
         * Runs one command intent on the command thread. It updates temporaryStop, makes sure the
         * screen receiver is registered, dispatches the command, then may leave the foreground.
         */
        fun executeCommand(intent: Intent) {
            val command = intent.getSerializableExtra("Command") as Command?
            val reason = intent.getStringExtra("Reason")
            Timber.d("Executing intent = " + intent + ", command = " + command + ", reason = " + reason + ", vpn = " + (vpnInterface != null) + ", user = " + android.os.Process.myUid() / 100000)

            // STOP takes its temporary flag from the intent, and START clears it. This must happen
            // before dispatch, because stopVpn reads the updated value.
            if (command == Command.STOP) {
                temporaryStop = intent.getBooleanExtra("Temporary", false)
            } else if (command == Command.START) {
                temporaryStop = false
            } else if (command == Command.RELOAD && temporaryStop) {
                Timber.d("Command " + command + " ignored because of temporary stop")
                return
            }

            run {
                val service = this@LCVpnService
                Timber.d("Starting listening to interactive state changes")
                // Registered once per service lifetime on the first command of any kind; onDestroy
                // unregisters it.
                if (!service.screenReceiverRegistered) {
                    service.screenReceiver = ScreenStateReceiver(service)
                    val powerManager = LCApplication.getInstance().getSystemService(Context.POWER_SERVICE) as PowerManager
                    powerManager.isInteractive
                    val filter = IntentFilter()
                    filter.addAction(Intent.ACTION_SCREEN_ON)
                    filter.addAction(Intent.ACTION_SCREEN_OFF)
                    filter.addAction("com.lionic.security.SCREEN_OFF_DELAYED")
                    service.registerReceiver(service.screenReceiver, filter)
                    service.screenReceiverRegistered = true
                }
            }

            try {
                if (command == Command.RUN) {
                    // Nothing to do
                } else if (command == Command.START) {
                    startVpnIfNeeded()
                } else if (command == Command.RELOAD) {
                    startForegroundVpn()
                } else if (command == Command.STOP) {
                    stopVpn(temporaryStop)
                } else {
                    Timber.e("Unknown command = $command")
                }

                // Leaves the foreground only when no START or RELOAD is still queued and
                // protection is off, so a pending start keeps the notification.
                if (!hasMessages(Command.START.ordinal) && !hasMessages(Command.RELOAD.ordinal)) {
                    val protectionEnabled = PrefsHelper.getBoolean(
                        "SafeBrowsingWebProtectionEnable",
                        false,
                        "SafeBrowsingCategory"
                    )
                    if (!protectionEnabled) {
                        stopForeground(true)
                    }
                }

                // Potentially reduce memory pressure
                System.gc()
            } catch (ex: Throwable) {
                ex.printStackTrace()
                // For START or RELOAD, prepare returning null means VPN consent is still granted,
                // so the error is only logged. Otherwise consent is missing and the preference is
                // turned off, except when establish returned no descriptor (VpnStartException).
                if (command == Command.START || command == Command.RELOAD) {
                    if (VpnService.prepare(this@LCVpnService) == null) {
                        Timber.d("VPN prepared connected=" + false)
                    } else {
                        Timber.e("Error = $ex")
                        if (ex !is VpnStartException) {
                            PrefsHelper.putBoolean(
                                "SafeBrowsingWebProtectionEnable",
                                false,
                                "SafeBrowsingCategory"
                            )
                        }
                    }
                } else {
                    Timber.e("Error = $ex")
                }
            }
        }

        override fun handleMessage(msg: Message) {
            val service: LCVpnService = this@LCVpnService
            // Holds the service monitor, the same one onDestroy holds, so a command and teardown
            // cannot interleave.
            synchronized(service, {
                try {
                    executeCommand(msg.obj as Intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    try {
                        // Releases in finally to balance the acquire made in onStartCommand, even
                        // when the command throws.
                        releaseWakeLock(service)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })
        }

        /**
         * Tears down the tunnel and descriptor when present. A temporary stop keeps the foreground
         * state and the service alive, so a later START can resume.
         */
        fun stopVpn(temporary: Boolean) {
            val service = this@LCVpnService
            if (service.vpnInterface != null) {
                service.stopTunnel()
                closeDescriptor(service.vpnInterface)
                service.vpnInterface = null
            }
            if (service.foregroundState == ForegroundState.ENFORCING && !temporary) {
                Timber.d("Stop foreground state = " + service.foregroundState)
                service.stopForeground(true)
                service.foregroundState = ForegroundState.NONE
                service.stopSelf()
            }
        }

        /**
         * Does nothing if an interface already exists. Otherwise it enters the foreground before
         * building and establishing, and throws VpnStartException when establish yields no
         * descriptor.
         */
        fun startVpnIfNeeded() {
            val service = this@LCVpnService
            if (service.vpnInterface == null) {
                if (service.foregroundState != ForegroundState.NONE) {
                    Timber.d("Stop foreground state = " + service.foregroundState)
                    service.stopForeground(true)
                }
                // Uses the same notification id as the other startForeground calls, so the
                // notification is replaced rather than duplicated.
                service.startForeground(900001, NotificationHelper.createServiceNotification().build())
                service.foregroundState = ForegroundState.ENFORCING
                Timber.d("Start foreground state = " + service.foregroundState)
                service.vpnBuilder = buildVpnBuilder(service)
                service.vpnInterface = establishVpn(service)
                if (service.vpnInterface == null) {
                    throw VpnStartException()
                }
                startTunnel(service)
            }
        }

        /**
         * Keeps the interface when the rebuilt configuration equals the current one and only
         * restarts the native loop; any difference closes the old descriptor and establishes a new
         * interface.
         */
        fun startForegroundVpn() {
            val service = this@LCVpnService
            if (service.foregroundState != ForegroundState.ENFORCING) {
                if (service.foregroundState != ForegroundState.NONE) {
                    Timber.d("Stop foreground state = " + service.foregroundState)
                    service.stopForeground(true)
                }
                service.startForeground(900001, NotificationHelper.createServiceNotification().build())
                service.foregroundState = ForegroundState.ENFORCING
                Timber.d("Start foreground state = " + service.foregroundState)
            }

            val newVpnBuilder = buildVpnBuilder(service)
            // Equality comes from VpnBuilder.equals, so only a changed network type, MTU, address,
            // route, DNS or excluded-package set forces a new interface.
            if (service.vpnInterface != null && newVpnBuilder == service.vpnBuilder) {
                Timber.d("Native restart")
                service.stopTunnel()
            } else {
                service.vpnBuilder = newVpnBuilder
                if (service.vpnInterface != null) {
                    service.stopTunnel()
                    closeDescriptor(service.vpnInterface)
                }
                service.vpnInterface = establishVpn(service)
            }
            if (service.vpnInterface == null) {
                throw VpnStartException()
            }
            // stopTunnel has nulled tunnelThread in both branches, so startTunnel creates a fresh
            // thread on the current descriptor.
            startTunnel(service)
        }

        private fun releaseWakeLock(service: LCVpnService) {
            // Used only to fetch the shared instance. A lock that is not held, e.g. because its
            // timeout expired, is logged instead of released.
            val wakeLock = service.acquireWakeLock()
            if (wakeLock != null && wakeLock.isHeld) {
                wakeLock.release()
            } else {
                Timber.e("Wakelock under-locked")
            }
            // Message code 0 is RUN's ordinal.
            Timber.d("Messages = " + hasMessages(0) + " wakelock = " + service.wakeLock?.isHeld)
        }

        inner class VpnStartException :
            IllegalStateException("Android refused to start the VPN service at this moment. This is likely because of a bug in your Android version.")
    }

    override fun onCreate() {
        // A non-zero context left from an earlier instance is stopped and freed before a new one
        // is created.
        if (nativeContext != 0L) {
            Timber.d("Create with context = " + nativeContext)
            jni_stop(nativeContext)
            synchronized(lock, {
                jni_done(nativeContext)
                nativeContext = 0
            })
        }

        run {
            val service = this@LCVpnService
            service.nativeContext = service.jni_init(Build.VERSION.SDK_INT)
            Timber.d("Create context = " + service.nativeContext)
        }

        super.onCreate()

        // All commands run serially on this thread at foreground priority, off the main thread.
        val commandThread = HandlerThread(getString(R.string.app_name) + " command", Process.THREAD_PRIORITY_FOREGROUND)

        commandThread.start()
        commandLooper = commandThread.looper
        commandHandler = CommandHandler(commandLooper!!)

        Timber.d("Starting listening to idle state changes")
        idleReceiver = IdleModeReceiver(this)
        var ifilter = IntentFilter()
        ifilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        registerReceiver(idleReceiver, ifilter)
        idleReceiverRegistered = true

        // If registering the validated-network callback throws, the service falls back to the
        // connectivity broadcast and phone data-state listener, and onDestroy unregisters those
        // only when their flags are set.
        try {
            // Listen for network changes
            registerNetworkListener()
        } catch (ex: Throwable) {
            ex.printStackTrace()

            Timber.d("Starting listening to connectivity changes")
            connectivityReceiver = ConnectivityChangeReceiver(this)
            ifilter = IntentFilter()
            ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(connectivityReceiver, ifilter)
            connectivityReceiverRegistered = true

            Timber.d("Starting listening to phone state changes")
            phoneStateListener = PhoneStateCallback()
            val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)
            phoneStateListenerRegistered = true
        }

        run {
            val service = this@LCVpnService
            val connectivityManager = service.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            service.defaultNetworkCallback = DefaultNetworkCallback(connectivityManager)
            // Registered in every case alongside the other listeners, and unregistered separately
            // in onDestroy.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                service.defaultNetworkCallback!!
            )
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Teardown order: stop the command looper first so no command runs during teardown, drop
        // the wake lock, unregister listeners, close the VPN, free the native context, and finally
        // cancel coroutines.
        synchronized(this, {
            // Stop command handler
            commandLooper!!.quit()
            // Removes pending messages for every command ordinal so queued intents are discarded.
            for (command in Command.values()) {
                commandHandler!!.removeMessages(command.ordinal)
            }

            // Stop wakelock holding
            synchronized(this, {
                if (wakeLock != null) {
                    // Releases repeatedly because the lock is reference-counted and may have been
                    // acquired more times than released.
                    while ((wakeLock?.isHeld) == true) (wakeLock!!).release()
                    wakeLock = null
                }
            })
            if (screenReceiverRegistered) {
                unregisterReceiver(screenReceiver)
                screenReceiverRegistered = false
            }
            if (idleReceiverRegistered) {
                unregisterReceiver(idleReceiver)
                idleReceiverRegistered = false
            }

            // Disable connectivity monitoring
            val service = this@LCVpnService
            val connectivityManager = service.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            if (service.networkCallback != null) connectivityManager.unregisterNetworkCallback(service.networkCallback!!)
            service.networkCallback = null
            if (service.defaultNetworkCallback != null) connectivityManager.unregisterNetworkCallback(service.defaultNetworkCallback!!)
            service.defaultNetworkCallback = null

            if (service.connectivityReceiverRegistered) {
                unregisterReceiver(service.connectivityReceiver)
                service.connectivityReceiverRegistered = false
            }
            if (service.phoneStateListenerRegistered) {
                val telephonyManager = service.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.listen(service.phoneStateListener, PhoneStateListener.LISTEN_NONE)
                service.phoneStateListenerRegistered = false
            }

            // Stop VPN (early)
            try {
                // Any failure while stopping is only logged, so the native context is still freed
                // below.
                if (service.vpnInterface != null) {
                    service.stopTunnel()
                    closeDescriptor(service.vpnInterface)
                    service.vpnInterface = null
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }

            Timber.d("Destroy context = " + service.nativeContext)
            synchronized(lock, {
                service.jni_done(nativeContext)
                nativeContext = 0L
            })

            job.cancel()
        })

        super.onDestroy()
    }

    override fun onRevoke() {
        Timber.d("onRevoke")
        // Turning the preference off means sendReloadCommand sends nothing, and a system restart
        // with no intent becomes a STOP.
        PrefsHelper.putBoolean(
            "SafeBrowsingWebProtectionEnable",
            false,
            "SafeBrowsingCategory"
        )
        super.onRevoke()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand = $intent")

        // Calls startForeground again for every start while already enforcing, which meets the
        // foreground-service start obligation for intents sent with startForegroundService.
        if (foregroundState == ForegroundState.ENFORCING) {
            startForeground(900001, NotificationHelper.createServiceNotification().build())
        }

        if (intent != null && intent.hasExtra("Command")) {
            val command = intent.getSerializableExtra("Command")
            // SET only triggers a reload and returns before the wake lock is taken, so
            // handleMessage's release never runs for it.
            if (command == Command.SET) {
                val uid = intent.getIntExtra("UID", 0)
                val network = intent.getStringExtra("Network")
                val pkg = intent.getStringExtra("Package")
                val blocked = intent.getBooleanExtra("Blocked", false)
                Timber.d("Set " + uid + ", " + pkg + ", " + network + " = " + blocked)
                VpnCommands.sendReloadCommand(this, "notification", false)
                return START_STICKY
            }
        }

        val wakeLock = acquireWakeLock()!!
        // Each queued command holds the lock for up to ten minutes; handleMessage releases it when
        // the command finishes.
        wakeLock.acquire(10 * 60 * 1000L)

        val protectionEnabled = PrefsHelper.getBoolean(
            "SafeBrowsingWebProtectionEnable",
            false,
            "SafeBrowsingCategory"
        )

        var startIntent = intent
        // A null intent comes from a START_STICKY restart; the command is rebuilt from the enable
        // preference, START when on and STOP when off.
        if (startIntent == null) {
            Timber.d("Recreate intent")
            startIntent = Intent(this, LCVpnService::class.java)
            startIntent.putExtra("Command", if (protectionEnabled) Command.START else Command.STOP)
        }
        val command = startIntent.getSerializableExtra("Command") ?: if (protectionEnabled) Command.START else Command.STOP
        // A start without the extra, such as the system's always-on start, runs the fallback
        startIntent.putExtra("Command", command)
        val reason = startIntent.getStringExtra("Reason")
        Timber.d("Start intent with command = $command, reason = $reason, vpn = ${vpnInterface == null}, user = ${android.os.Process.myUid() / 100000}")

        // Without a handler nothing is queued and the acquired wake lock is left to its timeout.
        commandHandler?.apply {
            val requested = startIntent.getSerializableExtra("Command") as Command
            val message = obtainMessage()
            message.obj = startIntent
            // Using the ordinal as what lets executeCommand test hasMessages for START and RELOAD.
            message.what = requested.ordinal
            sendMessage(message)
        }

        return START_STICKY
    }

    fun registerNetworkListener() {
        Timber.d("Starting listening to network changes")
        val service = this@LCVpnService
        val connectivityManager = service.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // Requires both internet and validated capabilities, so callbacks fire only for networks
        // that passed validation.
        val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()

        service.networkCallback = object : ConnectivityManager.NetworkCallback() {
            // These start null so the first capabilities callback only records values; later
            // callbacks compare against them.
            var connected: Boolean? = null
            var metered: Boolean? = null
            var generation: String? = null
            var dnsServers: List<InetAddress>? = null

            override fun onAvailable(network: Network) {
                Timber.d("Available network = $network")
                connected = DeviceUtils.isNetworkConnected()
                VpnCommands.sendReloadCommand(this@LCVpnService, "network available", false)
            }

            override fun onLost(network: Network) {
                Timber.d("Lost network = $network")
                connected = DeviceUtils.isNetworkConnected()
                VpnCommands.sendReloadCommand(this@LCVpnService, "Network lost", false)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                Timber.d("Changed capabilities = $network networkCapabilities = $networkCapabilities")
                val connectedNew = DeviceUtils.isNetworkConnected()
                // Holds whether the network is unmetered. For example, a first callback records
                // false, and a later true differs from it and triggers a reload.
                val meteredNew = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                val generationNew =  connectivityManager.activeNetworkInfo?.subtypeName
                Timber.d(
                    "Connected = $connectedNew/" + connected +
                            " unmetered = $meteredNew/" + metered +
                            " generation = $generationNew/" + generation)
                // A change in both connected and unmetered state sends two reload intents.
                if (connected != null && connected != connectedNew) {
                    VpnCommands.sendReloadCommand(this@LCVpnService, "Connected state changed", false)
                }
                if (metered != null && metered != meteredNew) {
                    VpnCommands.sendReloadCommand(this@LCVpnService, "Unmetered state changed", false)
                }
                connected = connectedNew
                metered = meteredNew
                generation = generationNew
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                Timber.d("Changed properties = $network props = $linkProperties")

                val listDns = linkProperties.dnsServers
                // The DNS comparison runs only on Android 8.0 and later; on older versions this
                // callback only logs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The first callback, with dnsServers still null, also counts as a change and
                    // sends a reload.
                    if (dnsServers == null || dnsServers!!.size != listDns.size || dnsServers != listDns) {
                        Timber.d(
                            "Changed link properties = $linkProperties DNS cur = " + TextUtils.join(
                                ",",
                                listDns
                            ) + " DNS prv = " + if (dnsServers == null) null else TextUtils.join(
                                ",",
                                dnsServers!!
                            )
                        )
                        dnsServers = listDns
                        VpnCommands.sendReloadCommand(this@LCVpnService, "link properties changed", false)
                    }
                }
            }
        }

        connectivityManager.registerNetworkCallback(networkRequest, service.networkCallback!!)
    }

    companion object {
        val maliciousCategoryIds = arrayOf<Int>(10, 11, 20, 30, 40, 60, 70, 71, 72, 90)
        val adultCategoryIds = arrayOf<Int>(10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000)
        val gamesCategoryIds = arrayOf<Int>(20000, 27000)
        val socialCategoryIds = arrayOf<Int>(21000, 22000, 23000, 24000)
        val shoppingCategoryIds = arrayOf<Int>(25000)
        val videoCategoryIds = arrayOf<Int>(26000, 29000)

        /**
         * Builds a fresh configuration from current state each time, so startForegroundVpn can
         * compare it with the one in use.
         */
        private fun buildVpnBuilder(service: LCVpnService): VpnBuilder {
            val builder: VpnBuilder = service.VpnBuilder()

            // Session name
            builder.setSession(service.getString(R.string.app_name))

            // Follow the metered state of the active network
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val connectivityManager = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                builder.setMetered(ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager))
            }

            // Local addresses
            builder.addLocalAddress(32, "10.1.10.1")
            // One IPv4 and one IPv6 local address for the interface, with single-host prefixes of
            // 32 and 128.
            builder.addLocalAddress(128, "fd00:1:fd00:1:fd00:1:fd00:1")

            // Get DNS servers

            val vpnDns = ArrayList<String>()
            // From Android 8.0 the DNS servers come from the active network's link properties;
            // older versions read the net.dns1 and net.dns2 properties through native code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val connectivityManager = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                if (activeNetwork != null) {
                    val linkProperties = connectivityManager.getLinkProperties(activeNetwork)
                    if (linkProperties != null) {
                        for (dns in linkProperties.dnsServers) {
                            val host = dns.hostAddress ?: continue
                            // Drops a scope suffix, e.g. "fe80::1%wlan0" becomes "fe80::1".
                            vpnDns.add(host.split("%")[0])
                        }
                    }
                }
            } else {
                var dns = service.jni_getprop("net.dns1")
                if (dns != null) {
                    vpnDns.add(dns.split("%")[0])
                }
                dns = service.jni_getprop("net.dns2")
                if (dns != null) {
                    vpnDns.add(dns.split("%")[0])
                }
            }

            // Filter DNS servers
            val listDns = ArrayList<InetAddress>()
            for (host in vpnDns) {
                try {
                    val hostname = InetAddress.getByName(host)
                    // Skips duplicates, loopback and wildcard addresses; unresolvable entries are
                    // logged and skipped.
                    if (!listDns.contains(hostname) &&
                        !hostname.isLoopbackAddress &&
                        !hostname.isAnyLocalAddress
                    ) {
                        listDns.add(hostname)
                    }
                } catch (ex: UnknownHostException) {
                    ex.printStackTrace()
                }
            }
            // The public fallback servers are used only when no usable server remains after
            // filtering.
            if (listDns.size == 0) {
                // Use Google DNS servers
                try {
                    listDns.add(InetAddress.getByName("8.8.8.8"))
                    listDns.add(InetAddress.getByName("8.8.4.4"))
                    listDns.add(InetAddress.getByName("2001:4860:4860::8888"))
                    listDns.add(InetAddress.getByName("2001:4860:4860::8844"))
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }
            }
            Timber.d("Get DNS = $listDns")

            // Set DNS servers
            for (dns in listDns) {
                Timber.d("Result: getBuilder with dns = %s", dns)
                builder.addDnsServerAddress(dns)
            }

            // Route all traffic
            builder.addRouteCidr(0, "0.0.0.0")
            builder.addRouteCidr(3, "2000::")

            // MTU
            val mtu = service.jni_get_mtu()
            Timber.d("MTU = $mtu")
            builder.setMtu(mtu)

            val disallowedApps =  ArrayList<String>();
            // A comma-separated preference: "a.b,c.d" excludes two packages from the VPN, so their
            // traffic bypasses filtering.
            val allowedApps = PrefsHelper.getString("SafeBrowsingWebProtectionSystemApp", null, "SafeBrowsingCategory")
            if (allowedApps != null) {
                disallowedApps.clear()
                disallowedApps.addAll(allowedApps.split(","))
            }

            for (pkg in disallowedApps) {
                try {
                    // A package that cannot be found is logged and skipped, and the remaining
                    // packages are still excluded.
                    builder.addDisallowedPackage(pkg)
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }

            return builder
        }

        private fun runTunnel(service: LCVpnService) {
            // Blocks until jni_stop ends the native loop; clearing tunnelThread afterwards ends
            // the join loop in stopTunnel.
            service.jni_run(service.nativeContext, service.vpnInterface!!.fd, false, 3)
            service.tunnelThread = null
        }

        /**
         * Starts the native loop only if no tunnel thread exists, so repeated calls do not start a
         * second loop on the same context.
         */
        private fun startTunnel(service: LCVpnService) {
            service.jni_socks5("", 0, "", "")
            if (service.tunnelThread == null) {
                service.jni_start(service.nativeContext, 5)
                service.tunnelThread = Thread { runTunnel(service) }
                service.tunnelThread!!.start()
            }
        }

        /**
         * Returns null for any failure except SecurityException, which propagates. Callers turn
         * null into VpnStartException, including when establish itself yields null because consent
         * is missing.
         */
        private fun establishVpn(service: LCVpnService): ParcelFileDescriptor? {
            try {
                val descriptor: ParcelFileDescriptor? = service.vpnBuilder!!.establish()
                // Attempt to set the underlying network
                val connectivityManager = service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (connectivityManager.activeNetwork != null) {
                    // Binding to the current active network lets the platform treat the VPN as
                    // carried by it; with no active network this step is skipped.
                    service.setUnderlyingNetworks(arrayOf(connectivityManager.activeNetwork))
                }
                return descriptor
            } catch (ex: SecurityException) {
                throw ex
            } catch (ex: Throwable) {
                ex.printStackTrace()
                return null
            }
        }

        /**
         * A null descriptor is ignored, and an IOException on close is only logged.
         */
        private fun closeDescriptor(descriptor: ParcelFileDescriptor?) {
            Timber.d("stopVPN")
            try {
                descriptor?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }
}
