/*
 * Declares inserting, listing and clearing of ItemAppLockRecord rows; LCRoomDatabase_Impl returns
 * AppLockRecordDaoImpl for it.
 */
package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.List;

/**
 * 用于对ItemAppLockRecord表进行增、删、查操作
 */
public interface ItemAppLockRecordDao {
    void insert(ItemAppLockRecord... items);

    List<ItemAppLockRecord> getAll();

    void deleteAll();
}
