package com.ralsavo.sd3prj.security.item;

/**
 * One locked app, kept in the ItemAppLock table by its package name.
 */
public class ItemAppLock {

    private String packageName;

    public ItemAppLock(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
