package com.ralsavo.sd3prj.security.activity;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

/**
 * Saves app lock records (a wrong password on the lock screen) off the main thread.
 */
class SaveAppLockRecordTask extends AsyncTask<ItemAppLockRecord, Void, Void> {
    @Override
    protected Void doInBackground(ItemAppLockRecord... records) {
        LCApplication.getInstance().getDatabase().itemAppLockRecordDao().insert(records);
        return null;
    }
}
