package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemWhitelist;

import java.util.List;

/**
 * Dao for {@link ItemWhitelist}
 */
public interface WhitelistDao {
    /**
     * Read all whitelisted domains.
     *
     * @return whitelist entries
     */
    List<ItemWhitelist> getAll();
}
