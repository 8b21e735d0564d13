package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.List;

/**
 * Receives the loaded lock records on the main thread.
 */
abstract class AppLockRecordsCallback {
    abstract void onRecordsLoaded(List<ItemAppLockRecord> records);
}
