/*
 * Drives the contacts backup screen end to end under Robolectric. Each test starts a local
 * VendorServer, points the server host preference at it, fetches a credential from it and grants a
 * subscribed trial licence. It then registers an in-memory contacts provider under the contacts
 * authority and hosts ContactsBackupFragment in a bare activity. Tests seed contacts through the
 * resolver, press the fragment's buttons and wait for the expected toast, and they compare the
 * provider's data rows before backup and after restore. The host and waitFor helpers come from
 * FileEncryptionTest.
 */
package com.ralsavo.sd3prj.security.antivirus;

import static com.ralsavo.sd3prj.security.antivirus.FileEncryptionTest.host;
import static com.ralsavo.sd3prj.security.antivirus.FileEncryptionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.backup.ContactRestoreTask;
import com.ralsavo.sd3prj.security.credential.CredentialSCS;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {

    // Stand-in of the system's contacts provider: raw contacts and their data rows, one contact per raw contact
    public static class Contacts extends ContentProvider {
        /**
         * In-memory database opened in onCreate; it holds every table and view for as long as this
         * provider instance lives.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type, account_name, aggregation_mode)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
            // The contacts view yields one row per raw contact and reuses its _id as the contact
            // id. It takes display_name from that raw contact's structured name row, so a contact
            // with no name row gets a null display_name.
            db.execSQL("CREATE VIEW contacts AS SELECT _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r");
            // Exposing raw_contact_id again as contact_id keeps the one-to-one mapping, so
            // selections and projections on contact_id work against data rows.
            db.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // Routing goes by path alone. /contacts reads the view, /data/phones and /data/emails
            // add a mimetype filter, and any other path, such as the generic data URI, reads every
            // data row under the caller's selection.
            if (path.equals("/contacts")) return db.query("contacts", projection, selection, args, null, null, order);
            String mime = path.equals("/data/phones") ? Phone.CONTENT_ITEM_TYPE : path.equals("/data/emails") ? Email.CONTENT_ITEM_TYPE : null;
            // For /data/phones with selection contact_id = ?, the filter becomes mimetype =
            // '<phone item type>' AND (contact_id = ?). The parentheses keep an OR in the caller's
            // selection from escaping the mimetype filter.
            String where = mime == null ? selection : "mimetype = '" + mime + "'" + (selection == null ? "" : " AND (" + selection + ")");
            return db.query("data_view", projection, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table name is the URI path without its leading slash, so raw_contacts and data
            // URIs insert into those tables. The new row id is appended to the URI, which lets add
            // read it back with parseId; a failed insert yields -1, appended as is.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPath().substring(1), "_id", values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Any delete URI removes raw contacts only. Data rows whose raw contact is gone are
            // dropped next, as a cascade would, and the returned count covers raw contacts alone.
            int count = db.delete("raw_contacts", selection, args);
            db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
            return count;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private VendorServer server;
    private FragmentActivity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // DialogHelper.dialog is a static field, reset here so each test starts without a dialog
        // held over from an earlier one.
        DialogHelper.dialog = null;
        server = VendorServer.start();
        // The host preference must name the local server before the credential request on the next
        // line is made.
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
        ResponseParser.parseCredentialSCS(ServerApi.requestAmAuth());   // a ticket of this server
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        // Registered before the activity is built and the fragment hosted, so every resolver call
        // in the test reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = host(Robolectric.buildActivity(FragmentActivity.class).setup(), new ContactsBackupFragment());
        resolver = activity.getContentResolver();
    }

    @After
    public void tearDown() {
        server.stop();
        // the licence and this server's credential are held in statics that outlive the test
        License.clearLicense();
        // Overwrites the held credential with dash values and deletes its internal file, so the
        // next test fetches a fresh one.
        CredentialSCS.setCredentialSCS("-", Arrays.asList("-"), Arrays.asList("-"), Arrays.asList("-"));
        DeviceUtils.deleteInternalFile("Cred_SCS");
    }

    /**
     * Inserts an empty raw contact, then a name row and a phone row with data2 "2". An email row
     * with data2 "1" follows only when email is non-null. The name row is what gives the contact a
     * display_name in the view.
     */
    private void add(String name, String phone, String email) {
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name, null);
        addData(id, Phone.CONTENT_ITEM_TYPE, phone, "2");
        if (email != null) addData(id, Email.CONTENT_ITEM_TYPE, email, "1");
    }

    private void addData(long id, String mime, String data1, String data2) {
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", id);
        values.put("mimetype", mime);
        values.put("data1", data1);
        values.put("data2", data2);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Lists every data row as the last segment of its mimetype, then data1 and data2, joined by
     * colons and sorted by data1; a phone row reads phone_v2:0912345678:2. Row ids are left out,
     * so a restore that recreates rows under new ids still compares equal.
     */
    private List<String> contents() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"mimetype", "data1", "data2"}, null, null, "data1")) {
            while (c.moveToNext()) rows.add(c.getString(0).substring(c.getString(0).lastIndexOf('/') + 1) + ":" + c.getString(1) + ":" + c.getString(2));
        }
        return rows;
    }

    /**
     * Clears earlier toasts, clicks the button and polls for the given toast. On timeout it
     * rethrows with the toast actually shown, so a failure names the outcome that did occur.
     */
    private void press(int button, final int toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        try {
            waitFor(() -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast shown: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backedUpToServerAndRestoredAfterDeletion() throws Exception {
        add("Alice", "0912345678", "alice@example.com");
        add("Bob", "0223456789", null);
        List<String> before = contents();

        // After a successful backup, the record value must no longer read "-".
        press(R.id.b_backup, R.string.datamanager_contacts_backup_success);
        assertNotEquals("-", ((TextView) activity.findViewById(R.id.tv_record_value)).getText().toString());

        // A null selection deletes every raw contact, and the provider then drops their data rows,
        // leaving nothing on the device before restore.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        assertEquals(0, contents().size());

        press(R.id.b_restore, R.string.datamanager_contacts_restore_success);
        // Restore must bring back the same mimetypes, values and types in the same order.
        assertEquals(before, contents());
    }

    @Test
    public void nothingBackedUpNothingToRestore() throws Exception {
        // With no contacts and a fresh server, restore reports empty first, then backup reports
        // empty as well.
        press(R.id.b_restore, R.string.datamanager_contacts_restore_empty);
        press(R.id.b_backup, R.string.datamanager_contacts_backup_empty);
    }

    @Test
    public void restoreWithAnotherStatusSendsOnlyItsStart() throws Exception {
        List<Integer> states = new ArrayList<>();
        // The first argument is a lambda returning 0. The handler runs on the main looper and
        // records arg1 of every message it receives.
        ContactRestoreTask task = new ContactRestoreTask(args -> 0, new Handler(Looper.getMainLooper(), m -> states.add(m.arg1)));
        // With Runnable::run as the executor, the background work runs on this thread, so get
        // returns at once. Idling the main looper then delivers the posted messages and the
        // post-execute step.
        task.executeOnExecutor(Runnable::run, activity);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message must have arrived, and its arg1 must be 0.
        assertEquals(Arrays.asList(0), states);
    }

    @Test
    public void networkThenLicenceGates() throws Exception {
        // With every network removed, the backup button stops at the network toast.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        press(R.id.b_backup, R.string.app_issue_network);

        // Networks are still cleared here, yet clearing the licence makes the click show the
        // expired-licence dialog rather than the network toast.
        License.clearLicense();
        activity.findViewById(R.id.b_backup).performClick();
        assertEquals(activity.getString(R.string.app_license_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
