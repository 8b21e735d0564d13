/*
 * Exercises the file encryption screens under Robolectric against a temporary folder served as
 * primary external storage through a documents-style provider. setUp registers that provider with
 * its authority and the documents provider intent filter, adds a mounted primary volume rooted at
 * the folder, grants a subscribed trial licence and hosts FileEncryptionMainFragment.
 * openBrowserOn walks the entry path: it sets a password, answers the storage hint and the tree
 * picker, picks the storage and waits for the browser fragment to list the folder. After that, tap
 * touches rows to encrypt or decrypt them. The static helpers waitFor, host and type are shared
 * with ContactsBackupTest.
 */
package com.ralsavo.sd3prj.security.antivirus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FileEncryptionTest {

    // Stand-in of the system's external storage documents provider, over a folder; registered
    // with its authority under DocumentsProvider's interface, as on a device
    public static class Storage extends ContentProvider {
        /**
         * Folder that every document id resolves against; setUp replaces it before the provider is
         * used.
         */
        static File root;

        /**
         * Drops everything up to the first colon of the document id and resolves the rest under
         * root. Id primary:Pictures/photo.jpg gives root/Pictures/photo.jpg, and primary: gives
         * root itself.
         */
        static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(root, id.substring(id.indexOf(':') + 1));
        }

        /**
         * Inverse of file: the path relative to root, prefixed with primary:. For example,
         * root/note.txt becomes primary:note.txt, and root itself becomes primary: because its
         * relative path is empty.
         */
        static String id(File f) {
            return "primary:" + root.toPath().relativize(f.toPath());
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File f = file(uri);
            // A URI ending in /children lists the document's direct entries, as a child-documents
            // query asks; any other URI describes the single document.
            File[] rows = uri.getPath().endsWith("/children") ? f.listFiles() : new File[]{f};
            for (File row : rows) {
                MatrixCursor.RowBuilder b = cursor.newRow();
                // RowBuilder.add by column name ignores columns outside the projection, so callers
                // may ask for any subset. Folders advertise create support, while files advertise
                // write and delete support.
                b.add(Document.COLUMN_DOCUMENT_ID, id(row)).add(Document.COLUMN_DISPLAY_NAME, row.getName())
                        .add(Document.COLUMN_MIME_TYPE, row.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                        .add(Document.COLUMN_FLAGS, row.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the mapped file itself, with the caller's mode string parsed into descriptor
            // flags, so reads and writes land in the temporary folder.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The DocumentsContract helpers pass the target document URI in EXTRA_URI; for
            // createDocument it is the parent folder.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                // Creates an empty file named by the display name and ignores the requested mime
                // type. An existing file is left as it is and gets the same URI, while an
                // IOException returns a null bundle.
                File f = new File(file(uri), extras.getString(Document.COLUMN_DISPLAY_NAME));
                try { f.createNewFile(); } catch (IOException e) { return null; }
                // The new document's URI is built under the caller's tree, so later calls on it
                // resolve through the same root.
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, id(f)));
            } else if (method.equals("android:deleteDocument")) {
                // Removes only the mapped file; File.delete fails on a non-empty folder and leaves
                // it in place.
                file(uri).delete();
            }
            // Any other method gets an empty bundle.
            return out;
        }
    }

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, which is
     * roughly five seconds before the final assertion fails. Idling is needed because results
     * posted from background work run on the main looper.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Replaces the activity's content with a frame carrying the fl_content id and adds the
     * fragment with commitNow, so the fragment's view exists on return. Fragments later placed in
     * fl_content are what browser looks up.
     */
    static FragmentActivity host(ActivityController<FragmentActivity> controller, Fragment fragment) {
        FragmentActivity activity = controller.get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.fl_content);
        activity.setContentView(content);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNow();
        return activity;
    }

    /**
     * Fills the password field of the latest dialog and confirms it, then idles the main looper so
     * the confirmation is handled before the caller checks anything.
     */
    static void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.et_password)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        DialogHelper.dialog = null;
        // A new temporary folder per test keeps one test's files out of the next.
        Storage.root = Files.createTempDirectory("storage").toFile();
        // setupContentProvider binds the authority; the package manager entries below also make
        // the provider findable by its info and by the documents provider interface.
        Robolectric.setupContentProvider(Storage.class, "com.android.externalstorage.documents");
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.android.externalstorage.documents";
        provider.name = Storage.class.getName();
        provider.packageName = RuntimeEnvironment.getApplication().getPackageName();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addOrUpdateProvider(provider);
        pm.addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // One mounted primary volume rooted at the same folder backs the single storage row that
        // openBrowserOn expects.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Storage.root,
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host(controller, new FileEncryptionMainFragment());
    }

    @After
    public void tearDown() {
        // The licence is held statically, so it is cleared to keep the next test from starting
        // licensed.
        License.clearLicense();
    }

    private FileEncryptionBrowserFragment browser() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Null while the main fragment still occupies fl_content.
        return f instanceof FileEncryptionBrowserFragment ? (FileEncryptionBrowserFragment) f : null;
    }

    // taps the listed row of that name and returns its item
    private ItemFile tap(String name) throws Exception {
        // The search has no bound; a name missing from the adapter ends in an
        // IndexOutOfBoundsException.
        int position = 0;
        while (!browser().adapter.items.get(position).getName().equals(name)) position++;
        RecyclerView rv = activity.findViewById(R.id.rv_content);
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's centre in RecyclerView coordinates. A down, then an up 50
        // ms later at the same point, reads as a click.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the adapter item at the tapped position; callers then poll this object's name
        // and encrypted state.
        return browser().adapter.items.get(position);
    }

    private void listed(String name) throws Exception {
        // browser() must already be non-null, as it is after openBrowserOn.
        waitFor(() -> browser().adapter.items.stream().anyMatch(f -> f.getName().equals(name)));
    }

    // The entry: password set, storage chosen, browser opened on the storage folder
    private void openBrowserOn() throws Exception {
        activity.findViewById(R.id.b_encrypt).performClick();
        type("1234");
        // The entered password is stored encrypted under SPData, and GeneralSPSet records that one
        // is set.
        assertEquals("1234", DeviceUtils.readEncryptedString("SPData"));
        assertTrue(PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory"));
        // no grant yet: the hint, then the tree picker (1002), answered with the volume's root
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers the picker with the tree URI for document id primary:, which Storage maps to
        // root.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:")));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup storages = activity.findViewById(R.id.ll_storage);
        assertEquals(1, storages.getChildCount());
        storages.getChildAt(0).performClick();
        // Picking the one storage row opens the browser; a non-empty adapter shows that the first
        // listing has arrived.
        waitFor(() -> browser() != null && browser().adapter != null && browser().adapter.getItemCount() > 0);
    }

    @Test
    public void encryptsAndDecryptsBackToSameBytesAndName() throws Exception {
        File note = new File(Storage.root, "note.txt");
        File photo = new File(Storage.root, "Pictures/photo.jpg");
        byte[] noteBytes = "a secret note, longer than the password".getBytes("UTF-8");
        byte[] photoBytes = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        Files.write(note.toPath(), noteBytes);
        // The subfolder is made first because Files.write does not create parent directories.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), photoBytes);
        openBrowserOn();
        listed("Pictures");
        final ItemFile noteItem = tap("note.txt");
        assertFalse(noteItem.isEncrypted());
        // Encryption finishes in the background; the same item object is renamed with the suffix,
        // and the plain file is then gone from disk.
        waitFor(() -> noteItem.getName().equals("note.txt.ralsavo"));
        File encrypted = new File(note.getPath() + ".ralsavo");
        assertFalse(note.exists());
        // No plaintext may survive in the encrypted file.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "UTF-8").contains("a secret note"));

        // a file in a subfolder of the tree
        tap("Pictures");
        listed("photo.jpg");
        final ItemFile photoItem = tap("photo.jpg");
        waitFor(() -> photoItem.getName().equals("photo.jpg.ralsavo"));
        assertFalse(photo.exists());

        // listed afresh, the browser finds the header and shows the lock
        controller.pause().resume();
        listed("note.txt.ralsavo");
        // Idling lets the RecyclerView lay out and bind the fresh rows before a holder is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The folder holds the note and Pictures, so the note's row is 0 or 1 depending on which
        // one sorts first.
        ImageView lock = ((RecyclerView) activity.findViewById(R.id.rv_content)).findViewHolderForAdapterPosition(
                browser().adapter.items.get(0).getName().equals("note.txt.ralsavo") ? 0 : 1).itemView.findViewById(R.id.iv_lock);
        // getCreatedFromResId reports which resource built the drawable, so the row must show
        // ic_lock.
        assertEquals(R.mipmap.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        final ItemFile listedNote = tap("note.txt.ralsavo");
        waitFor(() -> !listedNote.isEncrypted());
        assertEquals("note.txt", listedNote.getName());
        // Decryption must restore the exact bytes and the name, and must remove the encrypted
        // file.
        assertArrayEquals(noteBytes, Files.readAllBytes(note.toPath()));
        assertFalse(encrypted.exists());

        // Back into the subfolder to decrypt the photo the same way.
        tap("Pictures");
        listed("photo.jpg.ralsavo");
        final ItemFile listedPhoto = tap("photo.jpg.ralsavo");
        waitFor(() -> !listedPhoto.isEncrypted());
        assertEquals("photo.jpg", listedPhoto.getName());
        assertArrayEquals(photoBytes, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void wrongPasswordDoesNotDecrypt() throws Exception {
        File plain = new File(Storage.root, "photo.jpg");
        Files.write(plain.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
        openBrowserOn();
        final ItemFile item = tap("photo.jpg");
        waitFor(item::isEncrypted);

        // Changing the stored password after encryption makes the next decryption run with a
        // password other than the one used to encrypt.
        DeviceUtils.saveEncryptedString("SPData", "9999");
        tap("photo.jpg.ralsavo");
        waitFor(() -> activity.getString(R.string.privacymanager_fileencryption_decryption_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the encrypted file, the absent plain file and the item's encrypted
        // state all stay as they were.
        assertTrue(new File(plain.getPath() + ".ralsavo").exists());
        assertFalse(plain.exists());
        assertTrue(item.isEncrypted());
    }

    @Test
    public void passwordThenLicenceGates() throws Exception {
        // A password is already marked set, so the button asks to verify it rather than to set a
        // new one.
        PrefsHelper.putBoolean("GeneralSPSet", true, "GeneralCategory");
        DeviceUtils.saveEncryptedString("SPData", "1234");
        activity.findViewById(R.id.b_encrypt).performClick();
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        type("0000");
        // After a wrong password, the verify dialog is still the latest one, so no further dialog
        // opened.
        assertSame(verify, ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.b_encrypt).performClick();
        type("1234");
        // past the password: the storage grant is asked for
        assertEquals(activity.getString(R.string.antivirus_scan_storage_default_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The password is set, but clearing the licence makes the next click show the
        // expired-licence dialog.
        License.clearLicense();
        activity.findViewById(R.id.b_encrypt).performClick();
        assertEquals(activity.getString(R.string.app_license_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
