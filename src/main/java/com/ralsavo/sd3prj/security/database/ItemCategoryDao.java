package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemCategory;

import java.util.List;

/**
 * Dao for {@link ItemCategory}
 */
public interface ItemCategoryDao {

    /**
     * Add text match item category to database.
     * Abort current transaction if item has already exist.
     *
     * @param items category that been inserted
     */
    void insert(List<ItemCategory> items);

    /**
     * Get all text match item categories from database
     *
     * @return list of item category
     */
    List<ItemCategory> getAll();

    /**
     * Read group ids of the matched category ids from database.
     *
     * @param categoryId list of IDs
     * @return group ids of the matched categories
     */
    List<Integer> findGroupIdsByCategoryIds(Integer[] categoryId);
}
