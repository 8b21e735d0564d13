package com.ralsavo.sd3prj.security.engine;

import com.google.gson.reflect.TypeToken;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.Map;

/**
 * Gson type of ScanCache's stored map, path or URI string to ItemScanFile.
 */
class ScanCacheTypeToken extends TypeToken<Map<String, ItemScanFile>> {
    final ScanCache cache;

    ScanCacheTypeToken(ScanCache cache) {
        this.cache = cache;
    }
}
