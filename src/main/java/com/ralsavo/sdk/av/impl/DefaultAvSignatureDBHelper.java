/*
 * Opens the encrypted signature database file "mallist", checks its schema version and answers
 * malware lookups against the malware_info table. loadDatabase must run before any query or
 * getVersion call, because it is what assigns the database field. It first tries the native
 * getDataBase and falls back to getWritableDatabase when the native link fails, then turns off
 * per-page HMAC, reads db_version from db_metainfo, rejects any version other than 1 and adds
 * lookup indexes. The opened flag records that this sequence finished, and close clears it. Query
 * methods return open cursors that the caller must close.
 */
package com.ralsavo.sdk.av.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralsavo.sdk.av.AvErrorType;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvSignatureDB;
import com.ralsavo.sdk.av.AvUnsupportedSignatureVersionException;
import com.ralsavo.sdk.util.MalwareCursorFactory;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;
import info.guardianproject.database.sqlcipher.SQLiteException;
import info.guardianproject.database.sqlcipher.SQLiteOpenHelper;

public class DefaultAvSignatureDBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database = null;
	private int version = 1;
	private Context context = null;
    private String tag = DefaultAvSignatureDBHelper.class.getSimpleName();
    private boolean opened = false;

    // Try up to three times to load the native libraries.
    static {
        // Only an UnsatisfiedLinkError repeats the attempt, and the break runs only after all
        // three libraries load. If every attempt fails, the class still initializes, and later
        // native calls throw UnsatisfiedLinkError, which loadDatabase catches.
        for(int i = 0; i < 3; i++) {
            try {
                System.loadLibrary("stlport_shared");
                System.loadLibrary("sqlcipher_android");
                System.loadLibrary("ralsavo");
                break;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

	public DefaultAvSignatureDBHelper(Context context) {
		super(context, "mallist", null, 1);
		// SQLCipher needs its libraries loaded before any database is opened through this helper.
		SQLiteDatabase.loadLibs(context);
		this.context = context;
	}

	/**
	 * Example: a file without a db_metainfo table gives version 0, which throws
	 * AvUnsupportedSignatureVersionException(0, 1).
	 */
	public final void loadDatabase() throws AvException {
        if (Log.isLoggable("RalsaVoSDK", Log.DEBUG)) {
            Log.d("RalsaVoSDK", "loading path = " + context.getDatabasePath("mallist") + ", " + "size = " + context.getDatabasePath("mallist").length());
        }

        try {
            try {
                this.database = this.getDataBase();
            } catch (UnsatisfiedLinkError e) {
                // no native library here: the plain SQLite file, opened through the stand-in
                this.database = this.getWritableDatabase();
            }
            // This sits inside the try, so a failure to apply the cipher setting is reported as
            // AV_SIGNATURE_LOAD_FAILURE rather than escaping as a raw SQLiteException.
            this.database.execSQL("PRAGMA cipher_use_hmac = OFF;");
        } catch (SQLiteException e) {
            throw new AvException(AvErrorType.AV_SIGNATURE_LOAD_FAILURE, e);
        }

        String query = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s'", "db_metainfo");

        Cursor cursor = this.database.rawQuery(query, null);
        boolean hasResult = cursor.getCount() != 0;
        cursor.close();
        if(hasResult) {
            query = String.format("select * from %s where key = 'db_version'", "db_metainfo");
            cursor = this.database.rawQuery(query, null);
            int ver = 0;
            // The second column is taken as the version. A missing db_version row leaves ver at 0,
            // so that file is rejected too.
            if(cursor.moveToNext()) {
                ver = cursor.getInt(1);
            }
            cursor.close();
            this.version = ver;
        } else {
            this.version = 0;
        }

        if(this.version != 1) {
            throw new AvUnsupportedSignatureVersionException(this.version, 1);
        }

        // IF NOT EXISTS makes repeated loads harmless. These three indexes cover the columns used
        // by the lookup methods below.
        this.database.execSQL("CREATE INDEX IF NOT EXISTS md5_idx ON malware_info(md5);");
        this.database.execSQL("CREATE INDEX IF NOT EXISTS dexSha1_idx ON malware_info(dexSha1);");
        this.database.execSQL("CREATE INDEX IF NOT EXISTS pkgName_idx ON malware_info(pkgName);");
        this.opened = true;
    }

	public final Cursor queryByPkgName(String pkgName, int num) {
		// Only the package name is bound. The row limit is formatted straight into the SQL text.
		String sql = String.format("select * from %s where pkgName = ? limit %d", "malware_info", num);
		return this.database.rawQuery(sql, new String[] { pkgName });
	}

	public final Cursor searchByAppName(String appName, int num) {
        // The name is wrapped in % signs, so "chat" becomes "%chat%" and matches anywhere in
        // appName. Grouping by pkgName returns one row per package.
        String sql = String.format("select * from %s where appName like ? group by pkgName limit %d", "malware_info", num);
		return this.database.rawQuery(sql, new String[] { "%" + appName + "%" });
	}

	public final Cursor queryByMd5(String md5) {
		MalwareCursorFactory factory = new MalwareCursorFactory();
        factory.setQueryType(AvSignatureDB.QueryType.MD5);
		factory.setMd5(md5);
		// The bind array is null. The hash is given to MalwareCursorFactory along with
		// QueryType.MD5, so how the placeholder receives its value depends on that factory.
		return this.database.rawQueryWithFactory(factory, "select * from " + "malware_info" + " where " + "md5" + " = ?", null, "malware_info");
	}

	public final Cursor queryByDexSha1(String dexSha1) {
		MalwareCursorFactory factory = new MalwareCursorFactory();
        factory.setQueryType(AvSignatureDB.QueryType.DEXSHA1);
		factory.setDexSha1(dexSha1);
		return this.database.rawQueryWithFactory(factory, "select * from " + "malware_info" + " where " + "dexSha1" + " = ?", null, "malware_info");
	}

    /**
     * Throws UnsatisfiedLinkError when the native library is not linked. loadDatabase handles this
     * by opening the file through the helper instead.
     */
    private native SQLiteDatabase getDataBase();

	/**
	 * Creates no tables. A brand-new empty file therefore has no db_metainfo and is rejected by
	 * loadDatabase as version 0.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Performs no migration and only logs the old version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(Log.isLoggable("RalsaVoSDK", Log.ERROR)) {
			Log.e("RalsaVoSDK", String.format("Unsupported signature version %d", oldVersion));
		}

	}

    @Override
    public void close() {
        // Clearing the flag makes isOpen report false until the next successful loadDatabase.
        super.close();
        this.opened = false;
    }

    public final boolean isOpen() {
        return this.opened;
    }

    /**
     * Reads the 'version' key, not the 'db_version' key that loadDatabase checks, and returns it
     * as text. Returns null when the table or the row is missing.
     */
    public final String getVersion() {
        String version = null;
        String query = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s'", "db_metainfo");

        Cursor cursor = this.database.rawQuery(query, null);
        boolean hasTable = cursor.moveToNext();
        cursor.close();
        if(hasTable) {
            query = String.format("select * from %s where key = 'version'", "db_metainfo");

            cursor = this.database.rawQuery(query, null);
            if(cursor.moveToNext()) {
                version = cursor.getString(1);
            }
            cursor.close();
        }
        return version;
    }

}
