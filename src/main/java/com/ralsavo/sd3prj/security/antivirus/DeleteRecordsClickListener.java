package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

/**
 * Shows a loading dialog, then runs a delete and reload of the lock records in the background.
 */
class DeleteRecordsClickListener implements View.OnClickListener {
    final AppLockRecordsFragment fragment;

    DeleteRecordsClickListener(AppLockRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showLoadingDialog();

        AppLockRecordsCallback reloadAction = new RefreshAppLockRecords(this);
        // The true flag asks the load task to delete the records, while the false in
        // AppLockRecordsFragment only loads them.
        LoadAppLockRecordsTask loadTask = new LoadAppLockRecordsTask(true, reloadAction);
        loadTask.execute();
    }
}
