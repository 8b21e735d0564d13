/*
 * Describes one app's permission profile: its package, name, icon and four boolean access flags.
 * The flags are combined into a severity count, and sorting puts higher counts first with the name
 * breaking ties. The flags stay mutable through their setters, so severity is recomputed on every
 * call rather than cached.
 */
package com.ralsavo.sd3prj.security.item;

import android.graphics.drawable.Drawable;

public class ItemAppPermission implements Comparable<ItemAppPermission> {

    private String packageName;
    private String name;
    private Drawable icon;
    private boolean isTrackLocation;
    private boolean isAccessAccount;
    private boolean isAccessMessage;
    private boolean isAccessContacts;

    public ItemAppPermission(String packageName, String name, Drawable icon, boolean isTrackLocation, boolean isAccessAccount, boolean isAccessMessage, boolean isAccessContacts) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.isTrackLocation = isTrackLocation;
        this.isAccessAccount = isAccessAccount;
        this.isAccessMessage = isAccessMessage;
        this.isAccessContacts = isAccessContacts;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Adds one for each true flag among location, account, message and contacts, giving a value
     * from 0 to 4. For example, location plus contacts true and the other two false yields 2.
     */
    public int getSeverity() {
        // A byte easily holds the maximum of 4, and it widens to int on return.
        byte severity = 0;
        if (isTrackLocation) {
            severity++;
        }
        if (isAccessAccount) {
            severity++;
        }
        if (isAccessMessage) {
            severity++;
        }
        if (isAccessContacts) {
            severity++;
        }
        return severity;
    }

    public boolean isAccessAccount() {
        return isAccessAccount;
    }

    public boolean isAccessContacts() {
        return isAccessContacts;
    }

    public boolean isAccessMessage() {
        return isAccessMessage;
    }

    public boolean isTrackLocation() {
        return isTrackLocation;
    }

    public void setAccessAccount(boolean accessAccount) {
        isAccessAccount = accessAccount;
    }

    public void setAccessContacts(boolean accessContacts) {
        isAccessContacts = accessContacts;
    }

    public void setAccessMessage(boolean accessMessage) {
        isAccessMessage = accessMessage;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTrackLocation(boolean trackLocation) {
        isTrackLocation = trackLocation;
    }

    @Override
    public String toString() {
        return "ItemAppPermission{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                ", isTrackLocation=" + isTrackLocation +
                ", isAccessAccount=" + isAccessAccount +
                ", isAccessMessage=" + isAccessMessage +
                ", isAccessContacts=" + isAccessContacts +
                '}';
    }

    /**
     * Puts higher severity first, returning -1 when this item's count is larger and 1 when it is
     * smaller. Equal counts fall back to case-sensitive name order. For example, severity 3 sorts
     * before severity 1, and two items at severity 2 sort by name. getSeverity runs up to four
     * times per comparison.
     */
    @Override
    public int compareTo(ItemAppPermission item) {
        return (getSeverity() != item.getSeverity()) ? ((getSeverity() > item.getSeverity()) ? -1 : 1) : (name.compareTo(item.getName()));
    }
}
