/*
 * Holds one installed app's entry in the app-lock list: its package name, display name, icon and
 * whether it is currently locked. Two entries are equal when their package names match, so the
 * name, icon and lock flag do not affect list lookups. Sorting uses the display name alone.
 */
package com.ralsavo.sd3prj.security.item;

import android.graphics.drawable.Drawable;

public class ItemAppLockInfo implements Comparable<ItemAppLockInfo> {

    private String packageName;
    private String name;
    private Drawable drawable;
    private boolean isLock;

    public ItemAppLockInfo(String packageName, String name, Drawable drawable, boolean isLock) {
        this.packageName = packageName;
        this.name = name;
        this.drawable = drawable;
        this.isLock = isLock;
    }

    /**
     * Equality rests only on the package name. Two entries for the same package with different
     * lock states compare equal. A null argument fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ItemAppLockInfo) && ((ItemAppLockInfo) obj).getPackageName().equals(packageName);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ItemAppLockInfo{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", drawable=" + drawable +
                ", isLock=" + isLock +
                '}';
    }

    /**
     * Orders alphabetically by display name using String.compareTo, which is case-sensitive. For
     * example, "Zoom" sorts before "alpha" because uppercase letters have lower char values. Name
     * is read directly, so it must be non-null on both sides.
     */
    @Override
    public int compareTo(ItemAppLockInfo item) {
        return name.compareTo(item.getName());
    }
}
