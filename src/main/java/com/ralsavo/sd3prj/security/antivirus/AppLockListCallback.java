/*
 * Abstract hook that receives a loaded list of app lock entries.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockInfo;

import java.util.List;

abstract class AppLockListCallback {
    abstract void onAppsLoaded(List<ItemAppLockInfo> apps);
}
