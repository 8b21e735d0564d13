package com.ralsavo.sd3prj.security.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.concurrent.Callable;

/** Test helpers: contacts and call log with one known number, a telecom that counts ended and answered calls. */
public class FakeDevice {

    public static class Contacts extends ContentProvider {
        static String known = "0911222333";
        static int deletedContacts, deletedCalls;

        static void install() {
            deletedContacts = deletedCalls = 0;
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(Contacts.class, CallLog.AUTHORITY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (known.equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{"lookup"});
            return cursor;
        }
        @Override public int delete(Uri uri, String s, String[] a) {
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) deletedCalls++; else deletedContacts++;
            return 1;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        static int ended, answered;
        @Implementation @Override public boolean endCall() { ended++; return true; }
        @Implementation @Override protected void acceptRingingCall() { answered++; }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean await(long ms, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
        }
        return false;
    }
}
