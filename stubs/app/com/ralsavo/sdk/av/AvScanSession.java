/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app calls. Scans its list of files on its own thread against the signature
 * database; the results hold only the findings (anything not CLEAN) of the enabled types.
 */
package com.ralsavo.sdk.av;

import com.ralsavo.sdk.av.impl.BaseAvSignatureDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AvScanSession {

    private final BaseAvSignatureDB db;
    private final List<AvScanFile> files;
    private final Set<AvScanType> enabled;
    private final List<AvResult> results = new ArrayList<AvResult>();
    private volatile int scanned = 0;
    private volatile boolean cancelled = false;

    public AvScanSession(BaseAvSignatureDB db, List<AvScanFile> files, Set<AvScanType> enabled) {
        this.db = db;
        this.files = files;
        this.enabled = enabled;
    }

    public AvScanSession start() {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                for (AvScanFile file : files) {
                    if (cancelled) {
                        break;
                    }
                    AvResult result = db.scan(file);
                    if (result.getSuspiciousType() != AvScanType.CLEAN && enabled.contains(result.getSuspiciousType())) {
                        synchronized (results) {
                            results.add(result);
                        }
                    }
                    scanned++;
                }
            }
        }, "AvScanSession");
        worker.setDaemon(true);
        worker.start();
        return this;
    }

    public void cancelScan() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getScannedFileCount() {
        return scanned;
    }

    public int getAllFileCount() {
        return files.size();
    }

    /** A copy the caller may change. */
    public List<AvResult> getScannedFileResult() {
        synchronized (results) {
            return new ArrayList<AvResult>(results);
        }
    }
}
