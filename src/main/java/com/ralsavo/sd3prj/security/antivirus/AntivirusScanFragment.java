/*
 * Drives the antivirus main screen. onViewCreated binds the views and gets the shared ScanEngine,
 * onResume fills the last-scan panel from preferences, and onPause stops any scan and resets the
 * progress ring. Taps on the icon, settings button and record row first pass a license check. When
 * the engine is idle, an icon tap reads the scan options, asks for storage access on any volume
 * that lacks a persisted URI permission, and then runs a ScanTask on the thread pool with the
 * screen kept on. A tap while the engine is busy only shows a toast saying whether it is updating
 * or scanning. onActivityResult keeps the access granted under request code 1002.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.engine.ScanTask;
import com.ralsavo.sd3prj.security.item.ItemScanSummary;
import com.ralsavo.sd3prj.security.item.ItemStorageVolume;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public class AntivirusScanFragment extends BaseFragment implements View.OnClickListener {
    HoloCircularProgressBar progressBar;
    TextView statusText, fileText;
    private TextView scanTimeText, systemText, sdcardText, updateTimeText, versionText;
    /**
     * Last summary parsed by loadScanSummary. The record row opens the record list only when this
     * summary reports issues.
     */
    private ItemScanSummary scanSummary;
    /**
     * Running scan task, or null. resetScanView cancels and clears it.
     */
    private ScanTask scanTask;
    /**
     * Looping animation of the progress ring. It is set by startProgressAnimation and cancelled
     * and cleared in resetScanView.
     */
    ObjectAnimator progressAnimator;
    /**
     * Shared engine from ScanEngine.getInstance, set in onViewCreated. loadScanSummary and onClick
     * dereference it, so they rely on onViewCreated having run.
     */
    ScanEngine scanEngine;

    final void startProgressAnimation() {
        // Animates the bar's "progress" property up to 1 over 2 seconds. ProgressAnimationListener
        // pushes each frame value to the bar.
        progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 1f);
        progressAnimator.setDuration(2000L);
        progressAnimator.addUpdateListener(new ProgressAnimationListener(this));
        // Repeat forever, restarting from the beginning
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.start();
    }

    private void resetScanView() {
        // Tears a scan down in this order: engine back to idle, task cancelled, animator stopped,
        // keep-screen-on flag cleared, then status, file line and ring returned to the ready
        // state. Each step has its own null or state guard, so the method can run when no scan was
        // started.
        if (scanEngine != null && !scanEngine.isIdle()) {
            scanEngine.resetToIdle();
        }

        if (scanTask != null) {
            // cancel(true) allows the background thread to be interrupted. The field is then
            // nulled so a later reset skips it.
            scanTask.cancel(true);
            scanTask = null;
        }

        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        // activity is set in onAttach only when getActivity was non-null, so it is checked before
        // the window flag is cleared.
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        statusText.setText(R.string.antivirus_scan_main_progress_status_ready);
        fileText.setVisibility(View.GONE);

        progressBar.setProgress(0f);
        progressBar.setMarkerProgress(0f);
    }

    final void loadScanSummary() {
        // The summary is stored as JSON under AntivirusScanSummary in the AntivirusCategory
        // preferences. When the value is missing or empty, scanSummary and the count views keep
        // their earlier values.
        String summaryText = PrefsHelper.getString("AntivirusScanSummary", null, "AntivirusCategory");
        if (!TextUtils.isEmpty(summaryText)) {
            scanSummary = new Gson().fromJson(summaryText, ItemScanSummary.class);

            // fromJson can yield null, so the views are filled only for a parsed object.
            if (scanSummary != null) {
                int systemCount = scanSummary.getSystemCount();
                int sdcardCount = scanSummary.getStorageCount();
                scanTimeText.setText(DeviceUtils.formatTimestamp(scanSummary.getScanTime()));
                // A count of -1 shows as "-". Any count above 0 is drawn in the issue color: for
                // example, 3 shows "3" in the issue color, while 0 shows "0" in the primary color.
                systemText.setText(systemCount == -1 ? "-" : String.valueOf(systemCount));
                systemText.setTextColor(systemCount > 0 ? ContextCompat.getColor(context, R.color.color_text_issue) : ContextCompat.getColor(context, R.color.color_text_primary));
                sdcardText.setText(sdcardCount == -1 ? "-" : String.valueOf(sdcardCount));
                sdcardText.setTextColor(sdcardCount > 0 ? ContextCompat.getColor(context, R.color.color_text_issue) : ContextCompat.getColor(context, R.color.color_text_primary));
            }
        }

        // The last update check text is shown exactly as stored, and is empty when absent.
        updateTimeText.setText(PrefsHelper.getString("AntivirusScanUpdateLastCheck", "", "AntivirusCategory"));
        // Expects scanEngine already set in onViewCreated.
        String dbVersion = scanEngine.getDbVersion();
        // An empty database version falls back to the default version string.
        versionText.setText(TextUtils.isEmpty(dbVersion) ? getString(R.string.antivirus_scan_update_version_default) : dbVersion);
    }

    // Stops any running scan and resets the progress view
    @Override
    public void onPause() {
        super.onPause();

        resetScanView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the stored summary on every resume, so the panel matches what is currently
        // saved.
        loadScanSummary();
    }

    @Override
    public void onClick(View v) {
        // Check the license
        License license = License.getLicense();
        // A missing license, or one without the mobile malware scan feature, blocks all three
        // actions and shows the expired-license dialog instead.
        if (license==null || !license.isServiceAvailable(License.LicenseFeature.SCAN_MOBILE_MALWARE)) {
            DialogHelper.showMessage(activity, getString(R.string.app_issue_title), getString(R.string.app_license_expired), new ScanLicenseCheckCallback(this));
        } else {
        switch (v.getId()) {
            case R.id.iv_icon:
                // Only an idle engine starts a scan. The engine is moved to scanning before the
                // storage checks below run.
                if (scanEngine.isIdle()) {
                    scanEngine.startScanning();

                    boolean scanSystem = PrefsHelper.getBoolean("AntivirusScanSystem", true, "AntivirusCategory");
                    boolean scanSdCard = PrefsHelper.getBoolean("AntivirusScanSDCard", true, "AntivirusCategory");
                    // The three settings default to true. Cloud lookup also needs a network
                    // connection at the moment of the tap.
                    boolean scanCloud = DeviceUtils.isNetworkConnected() && PrefsHelper.getBoolean("AntivirusScanCloud", true, "AntivirusCategory");

                    statusText.setText(R.string.antivirus_scan_main_progress_status_ongoing);

                    // If the storage is to be scanned, make sure every mounted volume is accessible
                    if (scanSdCard) {
                        List<ItemStorageVolume> volumes = DeviceUtils.getStorageVolumes();
                        // The first mounted volume that lacks a persisted permission ends the
                        // click with a dialog, and no task is started. The primary volume is
                        // checked from Android Q, a removable one from Lollipop.
                        for (ItemStorageVolume volume : volumes) {
                            // If the primary storage is not granted, ask to grant permission
                            if (volume.isMounted() && volume.isPrimary() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.hasPersistedUriPermission(volume.getUri())) {
                                DialogHelper.showMessage(activity, null, getString(R.string.antivirus_scan_storage_default_hint), new DocumentTreeOpenCallback(this));
                                return;
                            }

                            // If the secondary storage is not granted, ask to grant permission
                            if (volume.isMounted() && volume.isRemovable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.hasPersistedUriPermission(volume.getUri())) {
                                // The removable volume's UUID is formatted into the hint.
                                DialogHelper.showMessage(activity, null, String.format(Locale.getDefault(), getString(R.string.antivirus_scan_storage_sdcard_hint), volume.getUuid()), new DocumentTreeLauncherCallback(this));
                                return;
                            }
                        }
                    }

                    // Start scanning
                    scanTask = new ScanTask(scanSystem, scanSdCard, scanCloud, new ScanProgressListener(this));
                    // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of
                    // queuing on the default serial executor.
                    scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    if (activity != null) {
                        // The screen stays on until resetScanView clears this flag.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    // Busy engine: the toast says updating when the state is STATE_UPDATING, and
                    // scanning in every other busy state.
                    int stringId = scanEngine.getState() == ScanEngine.EngineState.STATE_UPDATING ? R.string.antivirus_scan_updating : R.string.antivirus_scan_scanning;
                    Toast.makeText(activity, getString(stringId), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.b_settings:
                // Settings open only while the engine is idle. They slide in from the right and go
                // on the back stack, so Back returns to this screen.
                if (scanEngine.isIdle()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    AntivirusSettingsFragment fragment = new AntivirusSettingsFragment();
                    transaction.replace(R.id.fl_content, fragment, AntivirusSettingsFragment.class.getSimpleName());
                    transaction.addToBackStack(AntivirusSettingsFragment.class.getSimpleName());
                    transaction.commit();
                } else {
                    int stringId = scanEngine.getState() == ScanEngine.EngineState.STATE_UPDATING ? R.string.antivirus_scan_updating : R.string.antivirus_scan_scanning;
                    Toast.makeText(activity, getString(stringId), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_description_record:
                if (scanEngine.isIdle()) {
                    // The record list opens only when the loaded summary has at least one system
                    // or storage issue. Otherwise, including when no summary was loaded, a
                    // clean-result message is shown.
                    if (scanSummary != null && (scanSummary.getSystemCount() > 0 || scanSummary.getStorageCount() > 0)) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        AntivirusRecordFragment fragment = new AntivirusRecordFragment();
                        transaction.replace(R.id.fl_content, fragment, AntivirusRecordFragment.class.getSimpleName());
                        transaction.addToBackStack(AntivirusRecordFragment.class.getSimpleName());
                        transaction.commit();
                    } else
                        DialogHelper.showMessage(activity, null, getString(R.string.antivirus_scan_result_multiple_clean), null);
                } else {
                    int stringId = scanEngine.getState() == ScanEngine.EngineState.STATE_UPDATING ? R.string.antivirus_scan_updating : R.string.antivirus_scan_scanning;
                    Toast.makeText(activity, getString(stringId), Toast.LENGTH_LONG).show();
                }
                break;
        }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_antivirus_main, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        progressBar = v.findViewById(R.id.pb_progress);
        // The ring starts empty, with the primary progress color.
        progressBar.setProgress(0f);
        progressBar.setMarkerProgress(0f);
        progressBar.setProgressColor(ContextCompat.getColor(context, R.color.color_progress_primary));
        statusText = v.findViewById(R.id.tv_progress);
        fileText = v.findViewById(R.id.tv_file);

        scanTimeText = v.findViewById(R.id.tv_record_scan_value);
        systemText = v.findViewById(R.id.tv_record_system_value);
        sdcardText = v.findViewById(R.id.tv_record_sdcard_value);
        updateTimeText = v.findViewById(R.id.tv_record_update_value);
        versionText = v.findViewById(R.id.tv_record_version_value);

        TextView descriptionText = v.findViewById(R.id.tv_description_value);
        // The title string is formatted into the description template.
        descriptionText.setText(String.format(Locale.getDefault(), getString(R.string.antivirus_scan_main_description), getString(R.string.antivirus_scan_main_title)));

        v.findViewById(R.id.iv_icon).setOnClickListener(this);
        v.findViewById(R.id.b_settings).setOnClickListener(this);
        v.findViewById(R.id.rl_description_record).setOnClickListener(this);

        // The engine is obtained and initialized with the application context rather than this
        // fragment's context. initialize runs on every view creation.
        Context appContext = LCApplication.getInstance().getAppContext();
        scanEngine = ScanEngine.getInstance(appContext);
        scanEngine.initialize(appContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code, the result code and the returned URI, or null when there is no
        // intent.
        Timber.d("Status: onActivityResult = %d,%d, %s", requestCode, resultCode, data == null ? null : data.getData());

        // Keep read and write access to the storage the user picked
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null && data.getData() != null) {
                context.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
