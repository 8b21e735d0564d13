/*
 * Plain holder for one call block entry: id, name and phone are set only in the constructor and
 * read back through the getters.
 */
package com.ralsavo.sd3prj.security.item;

/**
 * One entry of the call block list (table ItemCallBlock).
 */
public class ItemCallBlock {

    private int id;
    private String name;
    private String phone;

    public ItemCallBlock(int id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
