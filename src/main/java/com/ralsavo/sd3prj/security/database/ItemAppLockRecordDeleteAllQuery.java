package com.ralsavo.sd3prj.security.database;

import androidx.room.t;

/**
 * Holds the statement that empties ItemAppLockRecord, removing every record.
 */
class ItemAppLockRecordDeleteAllQuery extends androidx.room.x {
    final AppLockRecordDaoImpl dao;

    ItemAppLockRecordDeleteAllQuery(AppLockRecordDaoImpl dao, t database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String c() {
        // No WHERE clause, so every lock record is deleted at once.
        final String _query = "DELETE FROM ItemAppLockRecord";
        return _query;
    }
}
