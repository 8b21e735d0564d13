/*
 * Stores one lock window for a package: a list of day values, a start and end value, and an
 * optional numeric id. Gson can read or write it through the annotated field names. Equality
 * compares the package and the two bounds, and ignores the id and the day list.
 */
package com.ralsavo.sd3prj.security.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Per-package lock window. The SerializedName annotations map from, to and packageName to from_minutes,
 * to_minutes and package_name in JSON.
 */
public class ItemAppLockSchedule {

    /**
     * This field stays 0 when the four-argument constructor is used, since it is an int left at
     * its default. Only the five-argument constructor or setId gives it another value.
     */
    private int id;
    private List<Integer> days;
    @SerializedName("from_minutes")
    private int from;
    @SerializedName("to_minutes")
    private int to;
    @SerializedName("package_name")
    private String packageName;

    /**
     * The day list is stored by reference, so later changes to the caller's list show through
     * getDays.
     */
    public ItemAppLockSchedule(List<Integer> days, int from, int to, String packageName) {
        this.days = days;
        this.from = from;
        this.to = to;
        this.packageName = packageName;
    }

    public ItemAppLockSchedule(int id, List<Integer> days, int from, int to, String packageName) {
        this.id = id;
        this.days = days;
        this.from = from;
        this.to = to;
        this.packageName = packageName;
    }

    /**
     * Two schedules match when they have the same package name, from and to, even if their ids or
     * days differ. For example, package "a" from 60 to 120 on days [1] equals package "a" from 60
     * to 120 on days [2,3]. The other object's package name must be non-null, or equals throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ItemAppLockSchedule) {
            ItemAppLockSchedule schedule = (ItemAppLockSchedule) obj;
            if (schedule.getPackageName().equals(packageName)) {
                if (schedule.getFrom() == from && schedule.getTo() == to) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Integer> getDays() {
        return days;
    }

    public int getFrom() {
        return from;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTo() {
        return to;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTo(int to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return "ItemAppLockSchedule{" +
                "id=" + id +
                ", days=" + days +
                ", from=" + from +
                ", to=" + to +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
