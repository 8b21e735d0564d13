/*
 * Supplies a shared statement that deletes every ItemAppLock row; it is compiled once and reused
 * by callers that acquire and release it.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ItemAppLockDeleteAllQuery extends SharedSQLiteStatement {
    final ItemAppLockDao_Impl dao;

    ItemAppLockDeleteAllQuery(ItemAppLockDao_Impl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM ItemAppLock";
        return _query;
    }
}
