/*
 * Stand-in for the old SQLCipher for Android (not the real library): no encryption and no native
 * code; it hands every call on to a plain android.database.sqlite.SQLiteDatabase. Only the members
 * the signature database helper calls are here.
 */
package info.guardianproject.database.sqlcipher;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    /** Builds the cursor of rawQueryWithFactory; here it gets the query and runs it itself. */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, String sql, String[] selectionArgs, String editTable);
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The real library loads its native libraries here; the stand-in has none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor rawQueryWithFactory(CursorFactory factory, String sql, String[] selectionArgs, String editTable) {
        return factory == null ? rawQuery(sql, selectionArgs) : factory.newCursor(this, sql, selectionArgs, editTable);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
