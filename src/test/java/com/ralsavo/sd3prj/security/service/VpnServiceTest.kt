/*
 * Robolectric tests of LCVpnService's web protection. setUp starts a local VendorServer with two
 * categorised sites and sets it as the server host. It also turns the adult category on, the games
 * category off and web protection on, and makes VpnService.prepare report consent. start launches
 * the service with a START Command and waits for its foreground notification. Commands the service
 * sends to itself are taken from the application's started-service queue and passed back through
 * onStartCommand by deliverNext. Blocking is checked through isAddressAllowed and the LogEntry
 * table. tearDown destroys the service, resets the VPN shadow, clears the licence and stops the
 * server.
 */
package com.ralsavo.sd3prj.security.service

import android.content.Intent
import android.net.VpnService
import android.os.Looper
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.credential.License
import com.ralsavo.sd3prj.security.device.PrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stub.VendorServer

/** The web-protection VPN started with its Command extra, its tunnel on the native stand-in, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class VpnServiceTest {
    private lateinit var server: VendorServer
    private lateinit var service: LCVpnService
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = VendorServer.start()
        // The two category ids matter later: a blocked adult domain is logged under 11000, and
        // game.test belongs to the games category, which is switched off below.
        server.addSite("adult.test", 11000)
        server.addSite("game.test", 20000)
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory")
        PrefsHelper.putBoolean("SafeBrowsingWebProtectionCategoryAdult", true, "SafeBrowsingCategory")
        PrefsHelper.putBoolean("SafeBrowsingWebProtectionCategoryGames", false, "SafeBrowsingCategory")
        PrefsHelper.putBoolean("SafeBrowsingWebProtectionEnable", true, "SafeBrowsingCategory")
        ShadowVpnService.setPrepareResult(null)   // the user consented to the VPN
        // Every test starts unlicensed, so a test that needs blocking must set a licence itself;
        // the last test relies on there being no licence.
        License.clearLicense()
    }

    @After
    fun tearDown() {
        // service is set only after a test starts it, so the isInitialized check keeps tearDown
        // from failing on a test that never did.
        if (::service.isInitialized) service.onDestroy()
        // The prepare result is static shadow state, so it is reset here rather than carried into
        // the next test.
        ShadowVpnService.reset()
        License.clearLicense()
        server.stop()
    }

    /**
     * Polls up to 300 times with a 20 ms sleep between tries, about 6 seconds in all, because the
     * service works off the main thread; throws AssertionError if done never holds.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 300) {
            // The looper is idled before each check so that work the service posted to the main
            // thread has run by the time done is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun start() {
        val intent = Intent(app, LCVpnService::class.java).putExtra("Command", LCVpnService.Command.START)
        // create then startCommand with startId 1 runs the service as the system would for its
        // first start.
        service = Robolectric.buildService(LCVpnService::class.java, intent).create().startCommand(0, 1).get()
        // The foreground notification with id 900001 is the signal that start is complete.
        waitFor { shadowOf(service).lastForegroundNotificationId == 900001 }
    }

    /** The command the service sent itself, delivered to it as the system would. */
    private fun deliverNext(command: LCVpnService.Command): Intent {
        // nextStartedService removes the intent from the queue, so each deliverNext uses up
        // exactly one command; a missing or different command fails the asserts.
        val sent = shadowOf(app).nextStartedService
        assertNotNull(sent)
        assertEquals(command, sent.getSerializableExtra("Command"))
        // Delivered with startId 2 so it follows the first start.
        service.onStartCommand(sent, 0, 2)
        return sent
    }

    private fun packetTo(domain: String, ip: String): PacketInfo {
        // the native side reports the DNS answer before the connection
        val resolved = LCVpnService::class.java.getDeclaredMethod("dnsResolved", DnsInfo::class.java)
        resolved.isAccessible = true
        resolved.invoke(service, DnsInfo(System.currentTimeMillis(), domain, domain, ip, 60))
        return PacketInfo(System.currentTimeMillis(), 4, 6, "S", "10.1.10.1", 40000, ip, 443, "", 10123, true)
    }

    private fun loggedBlocks(): List<String> {
        val cursor = LCApplication.getInstance().database.openHelper.readableDatabase.query("SELECT catId, domain FROM LogEntry")
        // generateSequence ends at the first null, which is returned once moveToNext reports no
        // more rows.
        return cursor.use { generateSequence { if (it.moveToNext()) "${it.getInt(0)} ${it.getString(1)}" else null }.toList() }
    }

    @Test
    fun withLicenceBlocksCategoriesSwitchedOnAndLogsTheBlock() {
        // A TRIAL licence in SUBSCRIBED state lets blocks go ahead; compare the last test, where
        // no licence turns a block into a stop.
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L)
        start()

        val adult = packetTo("www.adult.test", "203.0.113.7")
        assertNull(service.isAddressAllowed(adult))
        assertFalse(adult.allowed)
        assertEquals(listOf("11000 www.adult.test"), loggedBlocks())

        // game.test is in the switched-off games category and unlisted.test has no category, so
        // both give a non-null result and neither is logged.
        assertNotNull(service.isAddressAllowed(packetTo("game.test", "203.0.113.8")))
        assertNotNull(service.isAddressAllowed(packetTo("unlisted.test", "203.0.113.9")))
        // a whitelisted domain passes with its subdomains, whatever its category
        LCApplication.getInstance().database.openHelper.writableDatabase.execSQL("INSERT INTO ItemWhitelist(domain) VALUES (?)", arrayOf("adult.test"))
        // img.adult.test is let through once adult.test is whitelisted, and the log still holds
        // only the earlier block.
        assertNotNull(service.isAddressAllowed(packetTo("img.adult.test", "203.0.113.10")))
        assertEquals(1, loggedBlocks().size)
    }

    @Test
    fun reloadWhileEnabledFollowsTheScreenAndStopEndsTheService() {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L)
        start()
        // The wake lock is taken before the reload; seeing it released is how the test knows the
        // command thread has finished.
        val wakeLock = service.acquireWakeLock()!!
        LCVpnService.VpnCommands.sendReloadCommand(app, "test", true)
        // sendReloadCommand(…, true) has to queue a RELOAD whose Interactive extra is true; the
        // default of false makes the assert fail if the extra is missing.
        assertTrue(deliverNext(LCVpnService.Command.RELOAD).getBooleanExtra("Interactive", false))
        waitFor { !wakeLock.isHeld }   // the command ran on the command thread
        assertFalse(shadowOf(service).isStoppedBySelf)

        // Turning the screen off causes the service to queue a reload of its own, this time with
        // Interactive false.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        waitFor { shadowOf(app).peekNextStartedService() != null }
        // The default of true makes this assert fail unless the extra is present and false.
        assertFalse(deliverNext(LCVpnService.Command.RELOAD).getBooleanExtra("Interactive", true))
        waitFor { !wakeLock.isHeld }

        // with web protection switched off a reload is dropped
        PrefsHelper.putBoolean("SafeBrowsingWebProtectionEnable", false, "SafeBrowsingCategory")
        LCVpnService.VpnCommands.sendReloadCommand(app, "test", true)
        // peekNextStartedService is null, so sendReloadCommand queued nothing while web protection
        // was off.
        assertNull(shadowOf(app).peekNextStartedService())

        LCVpnService.VpnCommands.sendStopCommand(app, "user")
        deliverNext(LCVpnService.Command.STOP)
        // A STOP makes the service stop itself and remove its foreground state.
        waitFor { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun alwaysOnStartWithoutCommandFollowsTheSetting() {
        // the system's always-on start carries only the VpnService action
        val intent = Intent(VpnService.SERVICE_INTERFACE).setClass(app, LCVpnService::class.java)
        // The intent has no Command extra, yet the test expects the service to reach foreground,
        // with web protection enabled by setUp.
        service = Robolectric.buildService(LCVpnService::class.java, intent).create().startCommand(0, 1).get()
        waitFor { shadowOf(service).lastForegroundNotificationId == 900001 }
    }

    @Test
    fun withoutLicenceABlockStopsTheServiceWithReasonLicense() {
        start()
        // Unlicensed, the adult domain still gives a non-null result: instead of blocking, the
        // service queues a STOP with Reason "license".
        assertNotNull(service.isAddressAllowed(packetTo("adult.test", "203.0.113.7")))
        waitFor { shadowOf(app).peekNextStartedService() != null }
        assertEquals("license", deliverNext(LCVpnService.Command.STOP).getStringExtra("Reason"))
        waitFor { shadowOf(service).isStoppedBySelf }
        // Because nothing was blocked, LogEntry stays empty.
        assertTrue(loggedBlocks().isEmpty())
    }
}
