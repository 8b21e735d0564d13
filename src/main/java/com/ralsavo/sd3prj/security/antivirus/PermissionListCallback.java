package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppPermission;

import java.util.List;

/**
 * Receives the loaded permission list on the main thread.
 */
abstract class PermissionListCallback {
    abstract void onPermissionsLoaded(List<ItemAppPermission> permissions);
}
