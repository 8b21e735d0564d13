package com.ralsavo.sd3prj.security.database;

import androidx.room.t;

/**
 * Holds the statement that empties ItemAppLock; nothing in the shown DAO runs it yet.
 */
class ItemAppLockDeleteAllQuery extends androidx.room.x {
    final ItemAppLockDao_Impl dao;

    ItemAppLockDeleteAllQuery(ItemAppLockDao_Impl dao, t database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String c() {
        // With foreign keys on, removing all rows here also removes all ItemAppLockSchedule rows.
        final String _query = "DELETE FROM ItemAppLock";
        return _query;
    }
}
