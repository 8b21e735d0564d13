package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.List;

/**
 * Runs after records are deleted and reloaded. It fills the records fragment and closes its
 * loading dialog.
 */
class RefreshAppLockRecords extends AppLockRecordsCallback {
    final DeleteRecordsClickListener clickListener;

    RefreshAppLockRecords(DeleteRecordsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    void onRecordsLoaded(List<ItemAppLockRecord> records) {
        // Clearing first stops old rows from surviving next to the reloaded ones.
        clickListener.fragment.adapter.clear();
        clickListener.fragment.adapter.addRecords(records);
        clickListener.fragment.adapter.notifyDataSetChanged();

        clickListener.fragment.hideLoadingDialog();
    }
}
