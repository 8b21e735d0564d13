/*
 * Robolectric tests that drive the free antivirus's receivers and services end to end against
 * packages and files planted through FreeTestSupport. Each test reads the outcome back from posted
 * notifications, the scan-log SharedPreferences, scheduled alarms and ScanManager's stored
 * results. A receiver is called directly, then the service it started is taken from the shadow
 * application and run by hand, so each scan step runs when the test calls it. The licence test
 * answers requests with a local HttpServer whose address is written into the server-host
 * preference before the service starts.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.EICAR;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.app;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.install;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.ralsavo.sd3prj.antivirus.free.FreeTestSupport;
import com.ralsavo.sd3prj.antivirus.free.util.LicenseVerifier;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeServicesTest {

    @Before
    public void setUp() {
        // Resets FreeTestSupport's flags before each test so state from one test does not carry
        // into the next.
        FreeTestSupport.resetFlags();
    }

    private String notificationText(int id) {
        // Looks the notification up by id in the shadow NotificationManager; a later post with the
        // same id replaces the earlier one, so this returns the latest text for that id.
        Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
        assertNotNull("notification " + id, n);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private SharedPreferences lastLog() {
        // The stored value is a comma-separated list whose last entry names the newest log's
        // SharedPreferences file: for "a,b" this opens SCANRESULT_b, and with a single entry
        // lastIndexOf gives -1, so the +1 starts at 0 and the whole string is used.
        String times = PreferenceHelper.getString(app(), "SCANTIMESTRING", null, "SCANRESULTTIME");
        return app().getSharedPreferences("SCANRESULT_" + times.substring(times.lastIndexOf(',') + 1), 0);
    }

    /** PkgInstallReceiver -> MonitorService: the package scanned, notified and logged. */
    private void packageAdded(String pkg) {
        // The receiver is called directly instead of through a broadcast, so it runs at once on
        // the test thread; the package name travels in a package: URI.
        new PkgInstallReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // The receiver only starts MonitorService, so the service intent is taken from the
        // shadow's queue and checked before it is run.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built with
        // the same intent and its start command is run by hand with flags 0 and start id 1.
        Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void installScanFindsListedApkAndLogsIt() throws Exception {
        install("com.example.eicar", "Eicar App", EICAR);
        packageAdded("com.example.eicar");
        // The package label, not the package name, appears in the notification text.
        assertEquals("Eicar App is suspicious.", notificationText(1000000));
        SharedPreferences log = lastLog();
        // An install-triggered scan is logged with scanType 3; the boot and scheduled tests below
        // expect 1 and 2.
        assertEquals(3, log.getInt("scanType", 0));
        assertEquals(1, log.getInt("malwareCnt", -1));
        // Each pkgN entry starts with the package name followed by a tab and ends with the
        // detection name.
        assertTrue(log.getString("pkg0", "").contains("com.example.eicar\t"));
        assertTrue(log.getString("pkg0", "").endsWith("EICAR-Test-File"));

        install("com.example.clean", "Clean App", "nothing to see");
        packageAdded("com.example.clean");
        // Same notification id and a new log: the clean result replaces the first text, and
        // lastLog now reads the newer entry.
        assertEquals("Clean App is clean.", notificationText(1000000));
        assertEquals(0, lastLog().getInt("malwareCnt", -1));
    }

    @Test
    public void packageRemovedDropsItsStoredResult() throws Exception {
        install("com.example.eicar", "Eicar App", EICAR);
        ScanManager.init(app());
        List<com.ralsavo.sdk.av.AvResult> found = new ArrayList<>();
        found.add(ScanManager.scanPackage(app().getPackageManager().getPackageInfo("com.example.eicar", 0)));
        // The result is built and saved directly through ScanManager, so the removal below starts
        // from exactly one persisted result.
        ScanManager.setResults(found);
        ScanManager.saveScanResultInfos(app());
        assertEquals(1, ScanManager.getScanResults().size());

        new PkgInstallReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.eicar")));
        assertTrue(ScanManager.getScanResults().isEmpty());
        // The results key is expected to be rewritten to an empty string, not removed; a missing
        // key would return the null default and fail here.
        assertEquals("", app().getSharedPreferences("ScanResultStore", 0).getString("results", null));
    }

    @Test
    public void bootScanLogsNotifiesAndRearmsTheSchedule() throws Exception {
        install("com.example.eicar", "Eicar App", EICAR);
        // A schedule is stored and the boot-scan flag set before MonitorService starts, so the
        // boot path has a schedule to rearm afterwards.
        PreferenceHelper.putString(app(), "ScheduleTime", "1,0,0,0,0,0,0,22,30", "ScanState");
        PreferenceHelper.putBoolean(app(), "scanOnBoot", true, "bootscanState");
        // Started with no intent, MonitorService hands the boot scan to ScanIService through an
        // intent carrying scanOnBoot.
        Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        Intent boot = shadowOf(app()).getNextStartedService();
        assertTrue(boot.getBooleanExtra("scanOnBoot", false));

        ScanIService service = Robolectric.buildService(ScanIService.class, boot).create().get();
        // onHandleIntent is called directly, so the scan and its log are finished before the next
        // line.
        service.onHandleIntent(boot);
        assertEquals(1, lastLog().getInt("scanType", 0));
        assertEquals(1, lastLog().getInt("malwareCnt", -1));
        assertTrue(notificationText(1000000).startsWith("Boot scan complete:"));
        // A pending alarm shows the schedule was armed again after the scan.
        assertNotNull(shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // The default passed is true, so reading false proves the flag was written back as false.
        assertFalse(PreferenceHelper.getBoolean(app(), "scanOnBoot", true, "bootscanState"));
    }

    @Test
    public void scheduledScanCoversStorageAndSetsTheExpiryAlarm() throws Exception {
        install("com.example.eicar", "Eicar App", EICAR);
        // Storage is reported mounted and a test file planted under Download, so the scheduled
        // scan finds one infected file besides the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FreeTestSupport.write(new File(Environment.getExternalStorageDirectory(), "Download/eicar.com"), EICAR);
        PreferenceHelper.putString(app(), "ScheduleTime", "1,1,1,1,1,1,1,3,15", "ScanState");
        // The receiver arms exactly one alarm for the stored schedule and starts the scan service
        // with scanOnSchedule set.
        new ScanScheduleReceiver().onReceive(app(), new Intent());
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Intent scheduled = shadowOf(app()).getNextStartedService();
        assertTrue(scheduled.getBooleanExtra("scanOnSchedule", false));

        Robolectric.buildService(ScanIService.class, scheduled).create().get().onHandleIntent(scheduled);
        assertEquals(2, lastLog().getInt("scanType", 0));
        assertEquals(2, lastLog().getInt("malwareCnt", -1));   // the app and the file
        assertTrue(notificationText(1000000).startsWith("Scheduled scan complete:"));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());   // the schedule and the expiry

        // With type 1 the expiry service is expected to post its notice under id 100.
        Intent expired = new Intent(app(), NotificationExpiredService.class).putExtra("type", 1);
        Robolectric.buildService(NotificationExpiredService.class, expired).create().startCommand(0, 1);
        assertEquals("No scan has run for a week. Scan now.", notificationText(100));
    }

    @Test
    public void ticketRefreshMeetsTheRefusingLicenceCall() throws Exception {
        List<String> calls = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port; the handler records each request URI
        // and always answers 200 with a JSON body refusing the licence.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {   // answers as the vendor stand-in does: no licence
            calls.add(ex.getRequestURI().toString());
            byte[] body = "{\"license_status\":false,\"license_expired_date\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The host preference is pointed at the local server before the service starts, so its
            // request goes there.
            PreferenceHelper.putString(app(), "SpfsServerHost", "http://127.0.0.1:" + server.getAddress().getPort() + "/", "SpfsCategory");
            Robolectric.buildService(TicketScheduleService.class).create().startCommand(0, 1);
            // The request is made off the test thread, so the test polls until the handler has
            // recorded it.
            waitFor(() -> !calls.isEmpty());
            assertTrue(calls.get(0).contains("q=mobile_service/1.6/license&op=get_expired_date"));
            // Gives the reply time to be handled before the licence state is checked.
            Thread.sleep(200);
            assertNull(LicenseVerifier.getLicenseData(app()));
            assertFalse(LicenseVerifier.isLicensed(app()));
        } finally {
            // Stops the server at once, also when an assertion above failed.
            server.stop(0);
        }
    }
}
