/*
 * Lets the user back up contacts to remote storage or restore them, with a circular progress bar
 * and the last backup time. A click checks the license feature, the network connection and whether
 * a run is already going, then turns on keep-screen-on and starts a backup or restore task with a
 * TaskResultHandler. The handler gets a status in arg1 and a percent in arg2; it updates the
 * progress display, shows a toast when the run ends, and clears the running flags and the screen
 * flag. onPause cancels any task and resets the progress, and onResume reloads the stored backup
 * time.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.backup.ContactRestoreTask;
import com.ralsavo.sd3prj.security.backup.ContactsBackupTask;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ContactsBackupFragment extends BaseFragment implements View.OnClickListener{
    /**
     * The task references are kept so cancelTasks can stop them; they are replaced on each new
     * run.
     */
    private ContactsBackupTask backupTask;
    private ContactRestoreTask restoreTask;
    /**
     * Set in onClick and cleared by the handler or cancelTasks; while either is true, onClick
     * starts no new task.
     */
    private boolean backupRunning;
    private boolean restoreRunning;
    private HoloCircularProgressBar progressBar;
    private TextView progressText;
    private TextView recordValueText;

    /**
     * The handler is static and reaches the fragment through a WeakReference, so queued messages
     * do not keep the fragment alive; once the fragment is collected, messages are dropped.
     */
    public static class TaskResultHandler extends Handler {
        private final WeakReference<ContactsBackupFragment> owner;
        /**
         * Chooses between the backup and the restore toast texts; nothing else in the handler
         * depends on it except the backup time refresh.
         */
        private boolean isBackup;

        TaskResultHandler(ContactsBackupFragment owner, boolean isBackup) {
            this.owner = new WeakReference<ContactsBackupFragment>(owner);
            this.isBackup = isBackup;
        }

        @Override
        public void handleMessage(Message msg) {
            ContactsBackupFragment owner = this.owner.get();
            if(owner == null) {
                return;
            }
            final int status = msg.arg1;
            final int percent = msg.arg2;

            // arg1: 0 = progress (arg2 in percent), 1 = success, 2 = failed, 3 = nothing to process
            switch (status) {
                case 0:
                    // The bar takes a fraction, so the percent is divided by 100: 45 gives 0.45f
                    // and the text "45%". The format "%2d" pads single digits, so 5 shows as "
                    // 5%".
                    owner.progressBar.setProgress(percent / 100.0f);
                    owner.progressBar.setMarkerProgress(percent / 100.0f);
                    owner.progressText.setText(String.format(Locale.getDefault(), "%2d%%", percent));
                    break;
                case 2:
                    Toast.makeText(owner.activity, isBackup ? R.string.datamanager_contacts_backup_failed : R.string.datamanager_contacts_restore_failed, Toast.LENGTH_LONG).show();
                    // On failure the text and the bar return to the empty state that refreshRecord
                    // sets.
                    owner.progressText.setText(null);
                    owner.progressBar.setProgress(0.0f);
                    owner.progressBar.setMarkerProgress(0.0f);
                    break;
                case 3:
                    Toast.makeText(owner.activity, isBackup ? R.string.datamanager_contacts_backup_empty : R.string.datamanager_contacts_restore_empty, Toast.LENGTH_LONG).show();
                    owner.progressText.setText(null);
                    owner.progressBar.setProgress(0.0f);
                    owner.progressBar.setMarkerProgress(0.0f);
                    break;
                case 1:
                    Toast.makeText(owner.activity, isBackup ? R.string.datamanager_contacts_backup_success : R.string.datamanager_contacts_restore_success, Toast.LENGTH_LONG).show();
                    // Only a backup changes the record, so after a successful backup the stored
                    // time is read again; 0 means no backup recorded and shows "-".
                    if (isBackup) {
                        long backupTime = PrefsHelper.getLong("DataManagerContactsRemoteBackupTime", 0L, "DataManagerCategory");
                        owner.recordValueText.setText(backupTime == 0 ? "-" : DeviceUtils.formatTimestamp(backupTime));
                    }
                    break;
                default:
                    break;
            }

            // Any message other than progress ends the run, which lets onClick start a new task.
            // Both flags are cleared, because only one task can be running at a time, and the
            // screen-on flag set in onClick is dropped.
            if(status != 0) {
                owner.backupRunning = false;
                owner.restoreRunning = false;
                if(owner.activity != null) {
                    owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * Clears the flags and references of any task, cancels it, drops keep-screen-on and resets the
     * progress display. Because onPause calls this, leaving the screen ends the run, and the user
     * must start it again.
     */
    private void cancelTasks() {
        if(backupTask != null) {
            backupRunning = false;
            backupTask.cancel(true);
            backupTask = null;
        }

        if(restoreTask != null) {
            restoreRunning = false;
            restoreTask.cancel(true);
            restoreTask = null;
        }

        if(activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressText.setText(null);
        progressBar.setProgress(0.0f);
        progressBar.setMarkerProgress(0.0f);
    }

    /**
     * Reads "DataManagerContactsRemoteBackupTime" from the "DataManagerCategory" group and resets
     * the progress display. A stored 0 is shown as "-" instead of a formatted time.
     */
    private void refreshRecord() {
        long backupTime = PrefsHelper.getLong("DataManagerContactsRemoteBackupTime", 0L,
                "DataManagerCategory");
        progressText.setText(null);
        recordValueText.setText(backupTime == 0 ? "-" : DeviceUtils.formatTimestamp(backupTime));
        progressBar.setProgress(0.0f);
        progressBar.setMarkerProgress(0.0f);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRecord();
    }

    @Override
    public void onClick(View v) {
        License license = License.getLicense();
        // A missing license counts the same as one without the contacts feature: both show the
        // expired dialog, whose listener opens the license check.
        if (license != null && license.isServiceAvailable(License.LicenseFeature.CONTACTS_MANAGEMENT)) {
            if(DeviceUtils.isNetworkConnected()) {
                // A second click during a run starts nothing; it only shows a toast naming
                // whichever operation is running.
                if(backupRunning || restoreRunning) {
                    Toast.makeText(activity, backupRunning ? getString(R.string.datamanager_contacts_backuping) : getString(R.string.datamanager_contacts_restoring), Toast.LENGTH_LONG).show();
                }
                else {
                    if(activity != null) {
                        // The screen is kept on for the run; the flag is cleared again when the
                        // task reports its end, or in cancelTasks.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    // Only b_backup and b_restore get this listener in onViewCreated. Each run
                    // gets a new task and a new handler bound to its own mode.
                    switch (v.getId()) {
                        case R.id.b_backup:
                            backupRunning = true;
                            backupTask = new ContactsBackupTask(new ContactBackupUploader(this), new TaskResultHandler(this, true));
                            backupTask.execute(context);
                            break;
                        case R.id.b_restore:
                            restoreRunning = true;
                            restoreTask = new ContactRestoreTask(new ContactBackupDownloader(this), new TaskResultHandler(this, false));
                            restoreTask.execute(context);
                            break;
                    }
                }
            }
            else {
                Toast.makeText(activity, getString(R.string.app_issue_network), Toast.LENGTH_LONG).show();
            }
        } else {
            DialogHelper.showMessage(activity, getString(R.string.app_issue_title), getString(R.string.app_license_expired), new LicenseExpiredListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.pb_progress);
        // The bar starts empty, matching what refreshRecord and cancelTasks reset it to.
        progressBar.setProgress(0.0f);
        progressBar.setMarkerProgress(0.0f);
        progressBar.setProgressColor(ContextCompat.getColor(context, R.color.color_progress_primary));
        progressText = view.findViewById(R.id.tv_progress);
        recordValueText = view.findViewById(R.id.tv_record_value);
        view.findViewById(R.id.b_backup).setOnClickListener(this);
        view.findViewById(R.id.b_restore).setOnClickListener(this);
    }
}
