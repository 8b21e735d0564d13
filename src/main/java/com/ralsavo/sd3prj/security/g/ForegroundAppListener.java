/*
 * Receives each package name the monitor decides should be locked.
 */
package com.ralsavo.sd3prj.security.g;

public abstract class ForegroundAppListener {

  public abstract void onForegroundAppChanged(String packageName);
}
