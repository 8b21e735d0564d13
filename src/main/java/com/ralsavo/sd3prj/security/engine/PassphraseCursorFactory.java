/*
 * SQLCipher cursor factory that fills each query's first parameter with the passphrase bytes
 * before creating a standard SQLiteCursor. A null or empty passphrase leaves that parameter
 * unbound, and one with a non-hex character binds an empty blob.
 */
package com.ralsavo.sd3prj.security.engine;

public class PassphraseCursorFactory implements net.sqlcipher.database.SQLiteDatabase.CursorFactory
{
    private String passphrase;

    PassphraseCursorFactory(String passphrase)
    {
        this.passphrase = passphrase;
    }

    @Override
    public net.sqlcipher.Cursor newCursor(net.sqlcipher.database.SQLiteDatabase db, net.sqlcipher.database.SQLiteCursorDriver masterQuery, String editTable, net.sqlcipher.database.SQLiteQuery query)
    {
        byte[] pp = FileHasher.fromHex(passphrase);
        if (pp != null)
        {
            // Bind the hex-decoded passphrase as the query's first argument
            query.bindBlob(1,pp);
        }

        return new net.sqlcipher.database.SQLiteCursor(db, masterQuery, editTable, query);
    }
}
