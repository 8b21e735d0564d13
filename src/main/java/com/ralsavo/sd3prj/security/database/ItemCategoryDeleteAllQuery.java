/*
 * Supplies a shared, reusable statement that deletes every ItemCategory row; it is compiled once
 * and reused by each caller that acquires and releases it.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ItemCategoryDeleteAllQuery extends SharedSQLiteStatement {
    final ItemCategoryDao_Impl dao;

    ItemCategoryDeleteAllQuery(ItemCategoryDao_Impl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM ItemCategory";
        return _query;
    }
}
