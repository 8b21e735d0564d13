/*
 * Pairs a category id with a group id as two plain ints, with getters, setters and a toString that
 * prints both values.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemCategory {

    private int categoryId;
    private int groupId;

    /**
     * Both ids are stored unchanged, with no range check or lookup.
     */
    public ItemCategory(int categoryId, int groupId) {
        this.categoryId = categoryId;
        this.groupId = groupId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "ItemCategory{" +
                "categoryId=" + categoryId +
                ", groupId=" + groupId +
                '}';
    }
}
