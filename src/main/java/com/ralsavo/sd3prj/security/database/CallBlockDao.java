package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemCallBlock;

import java.util.List;

/**
 * Dao for {@link ItemCallBlock}
 */
public interface CallBlockDao {
    /**
     * Read block list entries of a phone number.
     *
     * @param number phone number of the call
     * @return matched entries
     */
    List<ItemCallBlock> getByNumber(String number);
}
