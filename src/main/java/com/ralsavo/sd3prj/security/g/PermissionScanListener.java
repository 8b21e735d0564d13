/*
 * Abstract callback whose subclasses receive a map from integer keys to string lists.
 */
package com.ralsavo.sd3prj.security.g;

import java.util.ArrayList;
import java.util.Map;

public abstract class PermissionScanListener {
  public abstract void onPermissionsScanned(Map<Integer, ArrayList<String>> result);
}
