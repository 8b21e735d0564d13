/*
 * Runs at most one malware scan per start command, chosen by the scanType extra: a scheduled full
 * scan, a scan of a downloaded file, or a scan of an installed package. onStartCommand verifies
 * the license, through a network check when none is cached. startScan then takes a static lock,
 * requires the shared engine to be idle and dispatches to one of three start methods. Each start
 * method marks the engine busy, replaces its progress notification and runs a ScanTask on the
 * thread pool. onDestroy resets the engine and cancels the tasks and notifications.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.engine.ScanTask;
import timber.log.Timber;
import java.io.File;
import java.util.Locale;

public class AntivirusScanService extends Service {
    /**
     * Senders pass the ordinal as the int extra scanType, so reordering the constants changes
     * which scan is run. For example, 1 selects TYPE_DOWNLOAD.
     */
    public enum ScanType {
        TYPE_SCHEDULE,
        TYPE_DOWNLOAD,
        TYPE_INSTALL
    }

    /**
     * Singleton engine from ScanEngine.getInstance; its idle state is what turns away a second
     * scan while one is running.
     */
    ScanEngine engine;
    NotificationCompat.Builder scanNotification;
    private NetworkCheckTask licenseTask;
    private ScanTask scanTask;
    /**
     * Static, so the idle check and the switch to scanning are serialized across every instance of
     * this service.
     */
    private static final Object scanLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returning the engine to idle lets a later start command scan again. Cancelling the tasks
        // stops work that would otherwise outlive the service.
        if (engine != null && !engine.isIdle()) {
            engine.resetToIdle();
        }

        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }

        if (licenseTask != null) {
            licenseTask.cancel(true);
            licenseTask = null;
        }

        // Clears the progress notifications of all three scan types. The ids cleared only at scan
        // start (101203, 101206, 101208) are left in place.
        NotificationHelper.cancelNotification(101202);
        NotificationHelper.cancelNotification(101205);
        NotificationHelper.cancelNotification(101207);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final License license = License.getLicense();
        if (license == null || license.isExpired()) {
            licenseTask = new NetworkCheckTask(new AntivirusScanCallback(this, intent));
            licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startScan(intent);
        }
        // START_REDELIVER_INTENT has the system restart the service with the same intent if it is
        // killed before the request is finished, so the scan request is not lost.
        return START_REDELIVER_INTENT;
    }

    void startScan(Intent intent) {
        final License license = License.getLicense();
        // Checked again because the network-check path may still leave the license missing,
        // expired or lacking the malware-scan feature; any of these ends the request with only a
        // log line.
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.SCAN_MOBILE_MALWARE)) {
            Timber.e("Error: License is expired");
            return;
        }

        if (intent != null) {
            synchronized (scanLock) {
                final Context context = LCApplication.getInstance().getAppContext();
                engine = ScanEngine.getInstance(context);
                engine.initialize(context);

                if (engine.isIdle()) {
                    ScanType scanType = null;
                    // A missing extra gives -1 and leaves scanType null, which is only logged.
                    int scanStateOrdinal = intent.getIntExtra("scanType", -1);
                    if (scanStateOrdinal != -1) {
                        scanType = ScanType.values()[scanStateOrdinal];
                    }

                    if (scanType != null) {
                        switch (scanType) {
                            case TYPE_SCHEDULE:
                                startScheduledScan();
                                break;

                            case TYPE_DOWNLOAD:
                                String scanFilePath = intent.getStringExtra("scanFilePath");
                                if (!TextUtils.isEmpty(scanFilePath)) {
                                    final Uri scanFileUri = Uri.parse(scanFilePath);
                                    // Document URIs are opened through the storage access
                                    // framework; any other string is treated as a filesystem path.
                                    if (DocumentFile.isDocumentUri(this, scanFileUri)) { //is SAF
                                        final DocumentFile scanFile = DocumentFile.fromSingleUri(this, scanFileUri);
                                        // A file that is gone or unreadable is skipped without
                                        // notice, and the engine stays idle because startFileScan
                                        // is not called.
                                        if (scanFile != null && scanFile.exists() && scanFile.canRead()) {
                                            startFileScan(scanFile);
                                        }
                                    } else { //default file storage
                                        final File scanFile = new File(scanFilePath);
                                        if (scanFile.exists() && scanFile.canRead()) {
                                            startFileScan(scanFile);
                                        }
                                    }
                                }
                                break;

                            case TYPE_INSTALL:
                                String scanPackageName = intent.getStringExtra("scanPackageName");
                                if (!TextUtils.isEmpty(scanPackageName)) {
                                    try {
                                        // Signatures, metadata and disabled components are
                                        // requested along with the package info handed to the
                                        // scan. A package that is not installed only logs the
                                        // exception.
                                        final PackageInfo packageInfo = getPackageManager()
                                                .getPackageInfo(scanPackageName, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS);
                                        startInstallScan(packageInfo);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    } else {
                        Timber.e("Error: Scan state is null");
                    }
                } else {
                    Timber.e("Error: Engine is busy");
                }
            }
        } else {
            Timber.e("Error: Intent is null");
        }
    }

    private void startScheduledScan() {
        // Marking the engine busy while still inside scanLock keeps a concurrent start command
        // from seeing it idle.
        engine.startScanning();
        NotificationHelper.cancelNotification(101202);
        NotificationHelper.cancelNotification(101203);

        // The builder is kept in the package-visible field scanNotification, where the listener
        // given this service can reach it. The notification id doubles as the request code.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 101202, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        scanNotification = NotificationHelper.createNotification(getString(R.string.app_name),
                getString(R.string.antivirus_scan_main_progress_status_ongoing), contentIntent);
        NotificationHelper.postNotification(101202, scanNotification);
        // The three flags differ by scan type. Here the first two are true and the third follows
        // current network connectivity, while file and install scans pass fixed values.
        scanTask = new ScanTask(true, true, DeviceUtils.isNetworkConnected(), new ScanProgressListener(this));
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Books the next scheduled scan each time one starts.
        AntivirusScheduler.scheduleScan();
    }

    /**
     * Takes Object because both java.io.File and DocumentFile arrive here. Any other type leaves
     * fileName null, and "%s" then prints it as null.
     */
    private void startFileScan(Object scanFile) {
        engine.startScanning();
        String fileName = null;
        if (scanFile instanceof File) {
            fileName = ((File) scanFile).getName();
        } else if (scanFile instanceof DocumentFile) {
            fileName = ((DocumentFile) scanFile).getName();
        }

        NotificationHelper.cancelNotification(101205);
        NotificationHelper.cancelNotification(101206);
        // For example, the ongoing-status text followed by a file named report.apk gives that
        // text, a space, then report.apk.
        final String scanProgressText = String.format(Locale.getDefault(), "%s %s",
                getString(R.string.antivirus_scan_main_progress_status_ongoing), fileName);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 101205 instead
        // of updating it.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 101205, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showNotification(101205, getString(R.string.app_name), scanProgressText, contentIntent);
        scanTask = new ScanTask(false, true, true, new ScanResultNotifier(this));
        // The file object goes in as the task's parameter, whereas the scheduled scan passes none.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scanFile);
    }

    private void startInstallScan(PackageInfo packageInfo) {
        engine.startScanning();
        NotificationHelper.cancelNotification(101207);
        NotificationHelper.cancelNotification(101208);
        final String scanProgressText = String.format(Locale.getDefault(), "%s %s",
                getString(R.string.antivirus_scan_main_progress_status_ongoing), packageInfo.applicationInfo.loadLabel(getPackageManager()));
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 101207, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showNotification(101207, getString(R.string.app_name), scanProgressText, contentIntent);
        scanTask = new ScanTask(true, false, true, new PackageScanResultNotifier(this));
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageInfo);
    }
}
