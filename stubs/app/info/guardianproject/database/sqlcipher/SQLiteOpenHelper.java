/*
 * Stand-in for the old SQLCipher for Android (not the real library): opens the named database file
 * as plain SQLite through android.database.sqlite and wraps it in the stand-in SQLiteDatabase.
 */
package info.guardianproject.database.sqlcipher;

import android.content.Context;

/**
 * Opens the named file as plain SQLite and keeps it open for reuse; unlike the library's helper,
 * it takes no password, ignores the factory and never saves the version after onUpgrade.
 */
public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        java.io.File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase db;
        try {
            db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
        database = new SQLiteDatabase(db);
        int current = db.getVersion();
        if (current == 0) {
            onCreate(database);
            db.setVersion(version);
        } else if (current != version) {
            onUpgrade(database, current, version);
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
