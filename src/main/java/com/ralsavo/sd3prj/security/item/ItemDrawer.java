/*
 * Holds the data for one drawer row: three int fields named type, light and icon, plus title and
 * status strings. Every field can be read and replaced, and toString prints all five. Nothing here
 * validates or interprets the int values.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemDrawer {

    private int type;
    private int light;
    private int icon;
    private String title;
    private String status;

    /**
     * Arguments are stored in order with no checks, so a null title or status stays null.
     */
    public ItemDrawer(int type, int light, int icon, String title, String status) {
        this.type = type;
        this.light = light;
        this.icon = icon;
        this.title = title;
        this.status = status;
    }

    public int getIcon() {
        return icon;
    }

    public int getLight() {
        return light;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ItemDrawer{" +
                "type=" + type +
                ", light=" + light +
                ", icon=" + icon +
                ", title='" + title + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
