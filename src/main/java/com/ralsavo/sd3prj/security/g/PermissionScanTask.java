/*
 * Scans launchable non-system apps, other than this app's own packages, and sorts their package
 * names into location, data, message and phone groups by the sensitive permissions they request.
 * permissionMap assigns each known permission to one group, and unknown permissions are ignored.
 * Progress, completion and cancellation go to the Handler as messages, and the finished map goes
 * to the callback in onPostExecute. The Context to query is the first execute argument.
 */
package com.ralsavo.sd3prj.security.g;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionScanTask
    extends AsyncTask<Context, Void, Map<Integer, ArrayList<String>>> {
  private static final int GROUP_LOCATION = 0;
  private static final int GROUP_DATA = 1;
  private static final int GROUP_MESSAGE = 2;
  private static final int GROUP_PHONE = 3;

  private Handler handler;
  private PermissionScanListener callback;
  /**
   * Maps a permission name to its group; a package requesting permissions from several groups
   * appears in each of them.
   */
  private Map<String, Integer> permissionMap;

  public PermissionScanTask(Handler handler, PermissionScanListener callback) {
    this.handler = handler;
    this.callback = callback;

    permissionMap = new HashMap<>();
    permissionMap.put("android.permission.ACCESS_COARSE_LOCATION", GROUP_LOCATION);
    permissionMap.put("android.permission.ACCESS_FINE_LOCATION", GROUP_LOCATION);
    permissionMap.put("android.permission.BODY_SENSORS", GROUP_DATA);
    permissionMap.put("android.permission.CAMERA", GROUP_DATA);
    permissionMap.put("android.permission.READ_CALENDAR", GROUP_DATA);
    permissionMap.put("android.permission.READ_EXTERNAL_STORAGE", GROUP_DATA);
    permissionMap.put("android.permission.RECORD_AUDIO", GROUP_DATA);
    permissionMap.put("android.permission.WRITE_CALENDAR", GROUP_DATA);
    permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", GROUP_DATA);
    permissionMap.put("android.permission.READ_SMS", GROUP_MESSAGE);
    permissionMap.put("android.permission.RECEIVE_MMS", GROUP_MESSAGE);
    permissionMap.put("android.permission.RECEIVE_SMS", GROUP_MESSAGE);
    permissionMap.put("android.permission.RECEIVE_WAP_PUSH", GROUP_MESSAGE);
    permissionMap.put("android.permission.SEND_SMS", GROUP_MESSAGE);
    permissionMap.put("android.permission.CALL_PHONE", GROUP_PHONE);
    permissionMap.put("android.permission.GET_ACCOUNTS", GROUP_PHONE);
    permissionMap.put("android.permission.PROCESS_OUTGOING_CALLS", GROUP_PHONE);
    permissionMap.put("android.permission.READ_CALL_LOG", GROUP_PHONE);
    permissionMap.put("android.permission.READ_CONTACTS", GROUP_PHONE);
    permissionMap.put("android.permission.READ_PHONE_STATE", GROUP_PHONE);
    permissionMap.put("android.permission.USE_SIP", GROUP_PHONE);
    permissionMap.put("android.permission.WRITE_CALL_LOG", GROUP_PHONE);
    permissionMap.put("android.permission.WRITE_CONTACTS", GROUP_PHONE);
    permissionMap.put("com.android.voicemail.permission.ADD_VOICEMAIL", GROUP_PHONE);
  }

  // Handler messages carry the state in arg1: 0 = progress (arg2 percent), 1 = finished, 2 = cancelled
  @Override
  protected Map<Integer, ArrayList<String>> doInBackground(Context... contexts) {
    // All four lists exist up front, so result.get(group) below is never null.
    final Map<Integer, ArrayList<String>> result = new HashMap<>();
    result.put(GROUP_LOCATION, new ArrayList<String>());
    result.put(GROUP_DATA, new ArrayList<String>());
    result.put(GROUP_MESSAGE, new ArrayList<String>());
    result.put(GROUP_PHONE, new ArrayList<String>());

    Context context = contexts[0];

    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);

    int size = apps.size();
    // The launcher query can list one package several times, once per launcher activity; the
    // contains check below keeps each package once per group.
    for (int i = 0; i < apps.size(); i++) {
      if (isCancelled()) {
        // On cancel, the state 2 message goes out and null is returned; AsyncTask then calls
        // onCancelled instead of onPostExecute, so the callback is not invoked.
        Message scanMessage = handler.obtainMessage(-1, 2, -1);
        handler.sendMessage(scanMessage);

        return null;
      }

      if (handler != null) {
        // The percent is taken before entry i is handled, so i 3 of 12 gives 25, and it stays
        // below 100 until the finished message.
        Message scanMessage = handler.obtainMessage(-1, 0,
            (int) ((double) i / size * 100));
        handler.sendMessage(scanMessage);
      }

      ResolveInfo info = apps.get(i);
      // FLAG_SYSTEM is bit value 1, so the masked flags equal 1 exactly for system apps.
      if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
        continue;
      }

      String packageName = info.activityInfo.packageName;
      // Packages whose name contains this app's own prefix are skipped.
      if (!TextUtils.isEmpty(packageName) && !packageName.contains("com.ralsavo.sd3prj")) {
        try {
          // A package removed since the query throws NameNotFoundException and is skipped.
          PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
          if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
            for (String permission : packageInfo.requestedPermissions) {
              int group = permissionMap.get(permission) == null ? -1 : permissionMap.get(permission);

              if (group >= 0 && !result.get(group).contains(packageName)) {
                result.get(group).add(packageName);
              }
            }
          }
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    if (handler != null) {
      // Sent even when no apps were found, with 100 in arg2.
      Message scanMessage = handler.obtainMessage(-1, 1, 100);
      handler.sendMessage(scanMessage);
    }

    return result;
  }

  @Override
  protected void onPostExecute(Map<Integer, ArrayList<String>> result) {
    super.onPostExecute(result);
    if (callback != null) {
      // The callback receives the map of four groups to package names.
      callback.onPermissionsScanned(result);
    }
  }
}
