package com.ralsavo.sd3prj.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.ralsavo.sd3prj.security.activity.FileDeleteActivity;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanCallback;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.engine.ScanListener;
import com.ralsavo.sd3prj.security.engine.ScanTask;
import com.ralsavo.sd3prj.security.engine.SignatureLoadTask;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.VendorServer;

/** The antivirus jobs as the app joins them, against the vendor server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusJobsTest {
    private VendorServer server;
    private Application app;
    private final List<ScanListener.ScanState> states = new ArrayList<>();
    private final List<Integer> amounts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ScanEngine.class, "instance", null);
        server = VendorServer.start();
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
        assertTrue(ResponseParser.parseCredentialSCS(ServerApi.requestAmAuth()));   // as StartupTask does
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A ZIP-headed file the package manager reads as the archive of package pkg. */
    private File apk(File dir, String name, String pkg, boolean malware) throws Exception {
        byte[] bytes = ("PK\3\4" + name + pkg).getBytes(StandardCharsets.UTF_8);
        File file = new File(dir, name);
        dir.mkdirs();
        Files.write(file.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        if (malware) {
            server.addMalwareSha1(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes)), "Trojan.AndroidOS.Fake.a");
        }
        return file;
    }

    private void loadSignatures() throws Exception {
        final List<ScanCallback.ScanState> result = new ArrayList<>();
        new SignatureLoadTask(new ScanCallback() {
            @Override
            public void reportState(int progress, ScanState state) {
                if (state != ScanState.STATE_ONGOING) result.add(state);
            }
        }).execute();
        waitFor(() -> !result.isEmpty());
        assertEquals(ScanCallback.ScanState.STATE_SUCCESS, result.get(0));
    }

    private ScanListener listener() {
        return new ScanListener() {
            @Override
            public void onProgress(int index, int amount, ItemScanFile scanFile, ScanState state) {
                states.add(state);
                amounts.add(amount);
            }
        };
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Whether one of this process's open descriptors is the file. */
    private static boolean heldOpen(File file) throws Exception {
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    private AntivirusScanService runScanService(Intent intent) throws Exception {
        AntivirusScanService service = Robolectric.buildService(AntivirusScanService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void storageScanWithLocalSignaturesReportsTheOneThreat() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        apk(folder, "bad.apk", "com.bad.app", true);
        apk(folder, "good.apk", "com.good.app", false);
        loadSignatures();
        ScanEngine engine = ScanEngine.getInstance(app);
        assertEquals("0000000001", engine.getDbVersion());

        // the File walk of the storage root (devices below Q; Robolectric serves SDK 35 only)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            engine.startScanning();
            new ScanTask(false, true, false, listener()).execute();
            waitFor(() -> states.contains(ScanListener.ScanState.STATE_FINISH));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(1, (int) amounts.get(states.indexOf(ScanListener.ScanState.STATE_FINISH)));
        String summary = PrefsHelper.getString("AntivirusScanSummary", null, "AntivirusCategory");
        assertTrue(summary.contains("bad.apk") && summary.contains("Fake") && !summary.contains("good.apk"));
    }

    @Test
    public void scanOfAnEngineNotStartedIsCancelledNotClean() throws Exception {
        apk(new File(Environment.getExternalStorageDirectory(), "Download"), "bad.apk", "com.bad.app", true);
        new ScanTask(false, true, false, listener()).execute();   // engine idle: no startScanning
        waitFor(() -> states.contains(ScanListener.ScanState.STATE_CANCEL));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(states.contains(ScanListener.ScanState.STATE_FINISH));
        assertNull(PrefsHelper.getString("AntivirusScanSummary", null, "AntivirusCategory"));
    }

    @Test
    public void engineScanOfNothingFinishes() throws Exception {
        ScanEngine.getInstance(app).startScanning();
        new ScanTask(false, false, false, listener()).execute();
        waitFor(() -> states.contains(ScanListener.ScanState.STATE_FINISH));
    }

    @Test
    public void updateServiceLoadsTheNewerSignaturesOnlyWithALicence() throws Exception {
        loadSignatures();
        server.setSignatureVersion(2);
        AntivirusUpdateService gated = Robolectric.buildService(AntivirusUpdateService.class).create().startCommand(0, 1).get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification(101211));
        assertEquals("0000000001", ScanEngine.getInstance(app).getDbVersion());

        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        AntivirusUpdateService service = Robolectric.buildService(AntivirusUpdateService.class).create().startCommand(0, 2).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("0000000002", ScanEngine.getInstance(app).getDbVersion());
        assertEquals(app.getString(com.ralsavo.sd3prj.antivirus.free.R.string.antivirus_scan_update_result_finish),
                notification(101211).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void scheduledScanScansNotifiesAndRearms() throws Exception {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        PrefsHelper.putString("AntivirusScanScheduleTime", "1,1,1,1,1,1,1,3,0", "AntivirusCategory");
        File bad = apk(app.getDir("apps", 0), "base.apk", "com.bad.app", true);
        shadowOf(app.getPackageManager()).installPackage(app.getPackageManager().getPackageArchiveInfo(bad.getPath(), 0));
        runScanService(new Intent(app, AntivirusScanService.class).putExtra("scanType", AntivirusScanService.ScanType.TYPE_SCHEDULE.ordinal()));
        assertTrue(notification(101203).extras.getString(Notification.EXTRA_TEXT).contains("1 threats"));
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertTrue(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).isServiceIntent());
    }

    @Test
    public void malwareDroppedInDownloadsGetsTheDeleteNotification() throws Exception {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File bad = apk(downloads, "bad.apk", "com.bad.app", true);
        // AntivirusDownloadService's observer, fed the kernel's events for a finished download:
        // Robolectric's FileObserver sends no CLOSE_WRITE (and throws on the service's missing /storage/extSdCard)
        DownloadFolderObserver observer = new DownloadFolderObserver(app, downloads.getPath());
        observer.onEvent(android.os.FileObserver.CREATE, "bad.apk");
        observer.onEvent(android.os.FileObserver.CLOSE_WRITE, "bad.apk");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(bad.getPath(), started.getStringExtra("scanFilePath"));
        // a download gone before its scan leaves the engine free for the next one
        Robolectric.buildService(AntivirusScanService.class, new Intent(started).putExtra("scanFilePath", bad.getPath() + ".part"))
                .create().startCommand(0, 1);
        runScanService(started);
        Intent delete = null;
        for (Notification n : notifications()) {
            if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getComponent() != null) {
                delete = shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        assertEquals(FileDeleteActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals(bad.getPath(), delete.getStringExtra("filePath"));
    }

    @Test
    public void downloadScanClosesTheFileAndItsNotificationsAreImmutable() throws Exception {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File clean = apk(downloads, "clean.apk", "com.clean.app", false);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(clean))) {   // a real archive
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        Intent scan = new Intent(app, AntivirusScanService.class).putExtra("scanType", AntivirusScanService.ScanType.TYPE_DOWNLOAD.ordinal())
                .putExtra("scanFilePath", clean.getPath());
        AntivirusScanService service = Robolectric.buildService(AntivirusScanService.class, scan).create().startCommand(0, 1).get();
        assertTrue(shadowOf(notification(101205).contentIntent).isImmutable());   // no other app can fill in its target
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(notification(101206).contentIntent).isImmutable());
        assertFalse(heldOpen(clean));
    }

    @Test
    public void addedPackageIsScanned() throws Exception {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        Robolectric.buildService(PackageStatusService.class).create();
        File bad = apk(app.getDir("apps", 0), "base.apk", "com.bad.app", true);
        shadowOf(app.getPackageManager()).installPackage(app.getPackageManager().getPackageArchiveInfo(bad.getPath(), 0));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.bad.app")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.bad.app", started.getStringExtra("scanPackageName"));
        runScanService(started);
        boolean uninstallPrompt = false;
        for (Notification n : notifications()) {
            Intent i = n.contentIntent == null ? new Intent() : shadowOf(n.contentIntent).getSavedIntent();
            uninstallPrompt |= Intent.ACTION_DELETE.equals(i.getAction()) && "package:com.bad.app".equals(i.getDataString());
        }
        assertTrue(uninstallPrompt);
    }
}
