package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.List;

/**
 * Fills the records list after the first load and closes the loading dialog.
 */
class ReloadAppLockRecords extends AppLockRecordsCallback {
    final AppLockRecordsFragment fragment;

    ReloadAppLockRecords(AppLockRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void onRecordsLoaded(List<ItemAppLockRecord> records) {
        fragment.adapter.clear();
        fragment.adapter.addRecords(records);
        fragment.adapter.notifyDataSetChanged();

        fragment.hideLoadingDialog();
    }
}
