/*
 * Runs a signature update off the main thread: ServerApi downloads the signature file, and on
 * success the ScanEngine is initialised and loads the raw file "avraw" into its database. Outcomes
 * go to the callback, with progress -1 for failure or no update needed and 100 for a completed
 * load. STATE_ONGOING from the download matches no case and reports nothing.
 */
package com.ralsavo.sd3prj.security.engine;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.response.ServerApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SignatureLoadTask extends AsyncTask<Void, Void, Void> {
    private ScanCallback callback;

    public SignatureLoadTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The same callback is handed to the download, as well as receiving the final state here.
        switch (ServerApi.downloadSigFile(callback)) {
            case STATE_FAILED:
                callback.reportState(-1, ScanCallback.ScanState.STATE_FAILED);
            break;
            case STATE_NO_NEED:
                callback.reportState(-1, ScanCallback.ScanState.STATE_NO_NEED);
            break;
            case STATE_SUCCESS:
                Context context = LCApplication.getInstance().getAppContext();
                ScanEngine engine = ScanEngine.getInstance(context);
                engine.initialize(context);
                FileInputStream fileInputStream = null;

                try {
                    fileInputStream = context.openFileInput("avraw");

                    // Only after a successful load is the new version copied to the
                    // previous-version key, falling back to "0000000000" when no new version is
                    // stored; a failed load leaves the previous version as it was.
                    if (engine.updateDatabase(fileInputStream)) {
                        PrefsHelper.putString("AntivirusScanSigPreVersion", PrefsHelper.getString
                                ("AntivirusScanSigNewVersion", "0000000000",
                                        "AntivirusCategory"), "AntivirusCategory");
                        callback.reportState(100, ScanCallback.ScanState.STATE_SUCCESS);
                    } else {
                        callback.reportState(-1, ScanCallback.ScanState.STATE_FAILED);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Runs in finally, so the raw file is removed whether the load succeeded,
                    // failed or the file could not be opened.
                    File file = new File(context.getFilesDir(), "avraw");
                    file.delete();
                }
            break;
        }

        return null;
    }
}
