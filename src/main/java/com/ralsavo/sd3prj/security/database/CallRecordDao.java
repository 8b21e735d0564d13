package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemCallRecord;

import java.util.List;

/**
 * Dao for {@link ItemCallRecord}
 */
public interface CallRecordDao {
    /**
     * Add blocked calls to database.
     *
     * @param items records of blocked calls
     */
    void insert(List<ItemCallRecord> items);
}
