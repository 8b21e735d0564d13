/*
 * Supplies a shared, reusable statement that empties the ItemAppLockRecord table; its SQL takes no
 * arguments, so callers bind nothing before running it.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ItemAppLockRecordDeleteAllQuery extends SharedSQLiteStatement {
    final AppLockRecordDaoImpl dao;

    ItemAppLockRecordDeleteAllQuery(AppLockRecordDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM ItemAppLockRecord";
        return _query;
    }
}
