/*
 * Delayed runnable that DownloadFolderObserver posts after a write closes. When run, it asks that
 * observer to scan the one file name it holds.
 */
package com.ralsavo.sd3prj.security.service;

class FileScanDelayTask implements Runnable {
    final DownloadFolderObserver owner;
    final String fileName;

    FileScanDelayTask(DownloadFolderObserver owner, String name) {
        this.owner = owner;
        this.fileName = name;
    }

    @Override
    public void run() {
        owner.startScan(fileName);
    }
}
