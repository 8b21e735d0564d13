package com.ralsavo.sd3prj.security.antivirus;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.database.ItemAppLockRecordDao;
import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.List;

/**
 * Loads the lock records in the background, deleting them all first when asked, and hands the
 * list to the callback on the main thread.
 */
class LoadAppLockRecordsTask extends AsyncTask<Void, Void, List<ItemAppLockRecord>> {
    private boolean delete;
    private AppLockRecordsCallback callback;

    LoadAppLockRecordsTask(boolean delete, AppLockRecordsCallback callback) {
        this.delete = delete;
        this.callback = callback;
    }

    @Override
    protected List<ItemAppLockRecord> doInBackground(Void... params) {
        ItemAppLockRecordDao dao = LCApplication.getInstance().getDatabase().itemAppLockRecordDao();

        if (delete) {
            dao.deleteAll();
        }

        return dao.getAll();
    }

    @Override
    protected void onPostExecute(List<ItemAppLockRecord> records) {
        super.onPostExecute(records);

        if (callback != null) {
            callback.onRecordsLoaded(records);
        }
    }
}
