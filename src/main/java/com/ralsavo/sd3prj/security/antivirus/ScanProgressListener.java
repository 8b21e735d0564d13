/*
 * Drives the host fragment's scan screen from scan engine progress events by writing straight into
 * the host's fields. Parsing starts the host's progress animation once. Scanning replaces that
 * animation with an index-over-total fraction in the text and bar. Finish or cancel stops the
 * engine, reloads the summary and resets the view to ready. The host's progressAnimator field
 * doubles as the flag for whether the animation is running.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.engine.ScanListener;
import com.ralsavo.sd3prj.security.engine.ScanListener.ScanState;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.Locale;

class ScanProgressListener extends ScanListener {

    final AntivirusScanFragment host;

    ScanProgressListener(AntivirusScanFragment host) {
        this.host = host;
    }

    @Override
    public void onProgress(int index, int total, ItemScanFile scanItem, ScanState currentState) {
        // Finish and cancel both reset the screen; only a finished scan is reported as clean.
        if (currentState == ScanState.STATE_FINISH || currentState == ScanState.STATE_CANCEL) {
            host.scanEngine.stop();
            host.loadScanSummary();

            host.statusText.setText(R.string.antivirus_scan_main_progress_status_ready);
            host.fileText.setVisibility(View.GONE);

            host.progressBar.setProgress(0.0f);
            host.progressBar.setMarkerProgress(0.0f);

            // Show the scan records when anything was scanned, otherwise report a clean result
            if (total > 0) {
                // A positive total, finished or cancelled, opens the scan records on the back
                // stack. A total of zero shows the clean message only when finished, so a cancel
                // with nothing scanned just resets the screen.
                FragmentTransaction transaction = host.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.fl_content, new AntivirusRecordFragment(), AntivirusRecordFragment.class.getSimpleName());
                transaction.addToBackStack(AntivirusRecordFragment.class.getSimpleName());
                transaction.commit();
            } else if (currentState == ScanState.STATE_FINISH) {
                DialogHelper.showMessage(host.activity, null, host.getString(R.string.antivirus_scan_result_multiple_clean), null);
            }
        } else if (currentState == ScanState.STATE_PARSING) {
            // Because the animator is also the running flag, repeated parsing events start the
            // animation only once.
            if (host.progressAnimator == null) {
                host.progressBar.setProgress(0.0f);
                host.progressBar.setMarkerProgress(0.0f);

                host.startProgressAnimation();
            }

            host.statusText.setText(R.string.antivirus_scan_main_progress_status_ongoing);
        } else if (currentState == ScanState.STATE_SCANNING) {
            // Cancelling and nulling the animator lets a later parsing phase start a fresh one.
            if (host.progressAnimator != null) {
                host.progressAnimator.cancel();
                host.progressAnimator = null;
            }

            // Example: index 3 of total 12 gives (3/12)*100 = 25 and the text "25%". The %2d pads
            // single digits, so 5 of 100 shows " 5%".
            host.statusText.setText(String.format(Locale.getDefault(),
                    "%2d%%", (int) (((double) index / (double) total) * 100)));
            // The bar takes a 0..1 fraction, here 3/12 = 0.25, and the marker is kept at the same
            // point.
            host.progressBar.setProgress((float) index / (float) total);
            host.progressBar.setMarkerProgress((float) index / (float) total);
        }
    }
}
