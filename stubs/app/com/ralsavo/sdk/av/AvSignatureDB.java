/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app and impl/ call. The signature database: load, update, look up.
 */
package com.ralsavo.sdk.av;

import android.content.Context;

import java.io.InputStream;

public interface AvSignatureDB {

    /** Which hash a malware query matches on. */
    enum QueryType { MD5, DEXSHA1 }

    void init(Context context);

    void load(String key);

    boolean isLoaded();

    boolean update(InputStream is);

    String getVersion();
}
