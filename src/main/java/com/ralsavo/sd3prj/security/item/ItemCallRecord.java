package com.ralsavo.sd3prj.security.item;

/**
 * One blocked call (table ItemCallRecord); id is given by the database.
 */
public class ItemCallRecord {

    private String name;
    private String phone;
    private long time;

    public ItemCallRecord(String name, String phone, long time) {
        this.name = name;
        this.phone = phone;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getTime() {
        return time;
    }
}
