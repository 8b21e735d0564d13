/*
 * Records one app-lock event as a timestamp, the package it concerns and the name of a picture
 * linked to that event. Every field is settable after construction and nothing is derived from
 * another.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemAppLockRecord {

    private long time;
    private String packageName;
    private String pictureName;

    /**
     * Every value is stored exactly as given. A null package or picture name is kept, and toString
     * prints it as the text "null".
     */
    public ItemAppLockRecord(long time, String packageName, String pictureName) {
        this.time = time;
        this.packageName = packageName;
        this.pictureName = pictureName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPictureName() {
        return pictureName;
    }

    public long getTime() {
        return time;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ItemAppLockRecord{" +
                "time=" + time +
                ", packageName='" + packageName + '\'' +
                ", pictureName='" + pictureName + '\'' +
                '}';
    }
}
