/*
 * Watches one folder and sends each newly created file to AntivirusScanService once writing is
 * done. CREATE records a pending FileScanDelayTask per name, CLOSE_WRITE posts it two seconds
 * later, and OPEN removes that post. A file reopened before the delay is therefore scanned only
 * after its next close. The task calls startScan, which removes the name and starts the service.
 * The synchronized map is shared between FileObserver's event thread and the handler's thread.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Handler;

import timber.log.Timber;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class DownloadFolderObserver extends FileObserver {
    private Context context;
    private String folder;
    private Handler handler;
    private Map<String, Runnable> pendingFiles;

    DownloadFolderObserver(Context context, String path) {
        super(path, FileObserver.ALL_EVENTS);
        this.context = context;
        this.folder = path;
        // Bound to the looper of the thread that builds the observer, which must have one. Delayed
        // scans run on that thread.
        this.handler = new Handler();
        this.pendingFiles = Collections.synchronizedMap(new HashMap<>());
    }

    @Override
    public void onEvent(int action, String name) {
        switch (action) {
            // file open
            case FileObserver.OPEN:
                // Names never seen in a CREATE are ignored, so only files created while watching
                // are tracked.
                if (pendingFiles.containsKey(name)) {
                    Timber.i("Status: Open = %s ", name);
                    Runnable runnable = pendingFiles.get(name);
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
                break;

            // file create
            case FileObserver.CREATE:
                // A repeated CREATE keeps the existing task instead of replacing it. This means
                // removeCallbacks on OPEN still matches the runnable that was posted.
                if (pendingFiles.containsKey(name) == false) {
                    Timber.i("Status: Create = %s ", name);
                    pendingFiles.put(name, new FileScanDelayTask(this, name));
                }
                break;

            // file write
            case FileObserver.CLOSE_WRITE:
                if (pendingFiles.containsKey(name)) {
                    Timber.i("Status: Close write = %s ", name);
                    Runnable runnable = pendingFiles.get(name);
                    if (runnable != null) {
                        // A second CLOSE_WRITE posts the same runnable again. For example, closes
                        // at 0 s and 1 s give runs at 2 s and 3 s, and the second run finds the
                        // name already removed.
                        handler.postDelayed(runnable, 2000L);
                    }
                }
                break;
        }
    }

    final void startScan(String name) {
        // Removing first means each CREATE leads to at most one scan. A name that is not pending
        // returns without doing anything.
        if (pendingFiles.remove(name) != null) {
            Timber.i("Status: Start to Scan = %s", name);
            Intent intent = new Intent(context, AntivirusScanService.class);
            // The scan type is sent as the enum's ordinal, so the receiver must map it back using
            // the same enum order.
            intent.putExtra("scanType", AntivirusScanService.ScanType.TYPE_DOWNLOAD.ordinal());
            // For example, folder /sdcard/Download and name a.apk give /sdcard/Download/a.apk.
            intent.putExtra("scanFilePath", folder + File.separator + name);
            context.startService(intent);
        }
    }
}
