package com.ralsavo.sd3prj.security.antivirus;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;

/**
 * Counts app lock entries off the main thread and hands the count to the callback on the main
 * thread.
 */
class AppLockCountTask extends AsyncTask<Void, Void, Integer> {
    private CountCallback callback;

    AppLockCountTask(CountCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // This loads every entry only to take the list size.
        return LCApplication.getInstance().getDatabase().itemAppLockDao().getAll().size();
    }

    @Override
    protected void onPostExecute(Integer count) {
        super.onPostExecute(count);

        // A null callback is allowed and simply drops the result.
        if (callback != null) {
            callback.onCountResult(count);
        }
    }
}
