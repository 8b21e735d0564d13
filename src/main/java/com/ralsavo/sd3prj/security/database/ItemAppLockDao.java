package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

import java.util.List;

/**
 * Dao for ItemAppLock
 */
public interface ItemAppLockDao {
    /**
     * Add already locked item to database.
     * Abort current transaction if item has already exist.
     *
     * @param items locked app to be inserted
     */
    void insert(ItemAppLock... items);

    /**
     * Delete already locked item from database.
     *
     * @param items unlocked apps that been deleted
     */
    void delete(ItemAppLock... items);

    /**
     * Get all locked apps from database
     *
     * @return list of locked apps that been found
     */
    List<ItemAppLock> getAll();

    /**
     * Read matched apps' package names form database.
     *
     * @param packageName which app's package name that want to find
     * @return a matched app with specific package names
     */
    List<ItemAppLock> findByPackageName(String packageName);
}
