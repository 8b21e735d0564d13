package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppPermission;

import java.util.List;

/**
 * Replaces the adapter contents with the loaded list, then closes the loading dialog.
 */
class PermissionListUpdater extends PermissionListCallback {
    final PermissionListFragment fragment;

    PermissionListUpdater(PermissionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void onPermissionsLoaded(List<ItemAppPermission> permissions) {
        // Clearing before adding stops a reload from duplicating rows.
        fragment.adapter.clear();
        fragment.adapter.addPermissions(permissions);
        fragment.adapter.notifyDataSetChanged();

        fragment.hideLoadingDialog();
    }
}
