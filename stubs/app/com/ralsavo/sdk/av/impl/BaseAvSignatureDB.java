/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): the base of the signature
 * database that impl/DefaultAvSignatureDBWithRawUpdater extends. It opens "mallist" through
 * DefaultAvSignatureDBHelper and scans a file by looking its MD5, then the SHA-1 of its classes.dex,
 * up in malware_info. writeSignatures is the Java stand-in of the native updateDB: it builds the
 * plain SQLite "mallist" from a signature list, one tab-separated line each:
 *   VERSION <version>
 *   MD5|DEX <hash> <type id> <malware name> <package name> <app name>
 */
package com.ralsavo.sdk.av.impl;

import android.content.Context;
import android.database.Cursor;

import com.ralsavo.sdk.av.AvResult;
import com.ralsavo.sdk.av.AvScanFile;
import com.ralsavo.sdk.av.AvScanType;
import com.ralsavo.sdk.av.AvSignatureDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class BaseAvSignatureDB implements AvSignatureDB {

    protected Context context;
    protected DefaultAvSignatureDBHelper dbHelper;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens the signature file again; the key of the encrypted original is not used. */
    @Override
    public synchronized void load(String key) {
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new DefaultAvSignatureDBHelper(context);
        dbHelper.loadDatabase();
    }

    @Override
    public boolean isLoaded() {
        return dbHelper != null && dbHelper.isOpen();
    }

    @Override
    public String getVersion() {
        return isLoaded() ? dbHelper.getVersion() : null;
    }

    /** The verdict on one file; an unreadable file or one without a listed hash is clean. */
    public AvResult scan(AvScanFile file) {
        if (file.getPath() != null && isLoaded()) {
            try {
                Cursor cursor = dbHelper.queryByMd5(hash("MD5", new FileInputStream(file.getPath())));
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    ZipFile apk = new ZipFile(file.getPath());
                    try {
                        ZipEntry dex = apk.getEntry("classes.dex");
                        if (dex == null) {
                            return new AvResult(file, AvScanType.CLEAN, null);
                        }
                        cursor = dbHelper.queryByDexSha1(hash("SHA-1", apk.getInputStream(dex)));
                    } finally {
                        apk.close();
                    }
                }
                try {
                    if (cursor.moveToFirst()) {
                        return new AvResult(file, AvScanType.fromId(cursor.getInt(cursor.getColumnIndexOrThrow("type"))),
                                cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    }
                } finally {
                    cursor.close();
                }
            } catch (IOException e) {
                // not readable, or not an APK: nothing more to look up
            }
        }
        return new AvResult(file, AvScanType.CLEAN, null);
    }

    /** Listed apps whose name holds the text: {app name, package name, malware name}. */
    public List<String[]> search(String appName) {
        List<String[]> found = new ArrayList<String[]>();
        if (isLoaded()) {
            Cursor cursor = dbHelper.searchByAppName(appName, 100);
            while (cursor.moveToNext()) {
                found.add(new String[] { cursor.getString(cursor.getColumnIndexOrThrow("appName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("pkgName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")) });
            }
            cursor.close();
        }
        return found;
    }

    /** Builds the plain signature database at path; false when the list has no VERSION line. */
    protected boolean writeSignatures(String path, byte[] data) {
        File file = new File(path);
        android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        boolean versioned = false;
        try {
            db.execSQL("CREATE TABLE db_metainfo (key TEXT, value TEXT)");
            db.execSQL("CREATE TABLE malware_info (md5 TEXT, dexSha1 TEXT, pkgName TEXT, appName TEXT, type INTEGER, name TEXT)");
            db.execSQL("INSERT INTO db_metainfo VALUES ('db_version', '1')");
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.trim().split("\t");
                if (f[0].equals("VERSION") && f.length == 2) {
                    db.execSQL("INSERT INTO db_metainfo VALUES ('version', ?)", new Object[] { f[1] });
                    versioned = true;
                } else if ((f[0].equals("MD5") || f[0].equals("DEX")) && f.length >= 4) {
                    String hash = f[1].toLowerCase();
                    db.execSQL("INSERT INTO malware_info VALUES (?, ?, ?, ?, ?, ?)", new Object[] {
                            f[0].equals("MD5") ? hash : null, f[0].equals("DEX") ? hash : null,
                            f.length > 4 ? f[4] : "", f.length > 5 ? f[5] : "", Integer.parseInt(f[2]), f[3] });
                }
            }
        } finally {
            db.close();
        }
        return versioned;
    }

    static String hash(String algorithm, InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
