/*
 * Restores contacts from a backup file in the app's files directory on a background thread and
 * reports progress through a Handler. doInBackground reads a source code from stateSource, and for
 * 1 it runs three stages: decryptBackup turns encryptbackupcontact.gz into backupcontact.gz,
 * decompressBackup gunzips that into backupcontact, and restoreContacts parses the text file after
 * every raw contact has been deleted. Each file stage deletes its input, and only a true result
 * lets the next stage run. restoreContacts and the read* section methods share the reader field
 * and fill pendingOperations with one contact's inserts, which are applied as one batch at
 * CONTACT_END. Handler messages use what -1, arg1 as a status (0 while running, 1 done, 2 failure,
 * 3 for a zero result or source 3) and arg2 as a percentage.
 */
package com.ralsavo.sd3prj.security.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.ralsavo.sd3prj.security.device.CipherHelper;
import com.ralsavo.sd3prj.security.device.Invoker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.CipherInputStream;

import timber.log.Timber;
/**
 * The Context passed to execute supplies both the files directory and the ContentResolver. The
 * task returns no result and signals its outcome only through handler messages.
 */
public class ContactRestoreTask extends AsyncTask<Context, Void, Void> {

    /**
     * Open over the decompressed file and shared by restoreContacts and every read* method, so
     * each method continues from the line where the previous one stopped.
     */
    private BufferedReader reader;
    /**
     * Cleared at each CONTACT_BEGIN, so whenever the read* methods run, index 0 is that contact's
     * RawContacts insert, which every data row back-references.
     */
    private ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();
    /**
     * Queried once in doInBackground, and its invoke result, cast to int, selects the branch.
     */
    private Invoker stateSource;
    private Handler handler;
    /**
     * Counts names that contactExists already found; the value is only logged at the end of the
     * run.
     */
    private int duplicateCount;

    /**
     * doInBackground sends to handler without a check, so the handler must be non-null for the
     * task to run.
     */
    public ContactRestoreTask(Invoker stateSource, Handler handler) {
        this.stateSource = stateSource;
        this.handler = handler;
    }

    /**
     * Streams encryptbackupcontact.gz through CipherHelper's decrypt cipher and an
     * ObjectInputStream into backupcontact.gz, 4096 bytes at a time. The ObjectInputStream
     * constructor reads a serialization stream header, so the decrypted bytes must begin with one.
     * Returns false if the file is absent or an IOException occurs; otherwise it returns whether
     * the encrypted file was deleted.
     */
    private boolean decryptBackup(Context context) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File encryptBackup = new File(context.getFilesDir(), "encryptbackupcontact.gz");
            if (encryptBackup.exists()) {
                fis = new FileInputStream(encryptBackup);
                BufferedInputStream bis = new BufferedInputStream(fis);
                CipherInputStream cis = new CipherInputStream(bis, CipherHelper.getDecryptCipher());
                ObjectInputStream ois = new ObjectInputStream(cis);

                File decryptBackup = new File(context.getFilesDir(), "backupcontact.gz");
                fos = new FileOutputStream(decryptBackup);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte[] bytes = new byte[4096];
                int count;
                // The loop stops at the first read that returns zero or less.
                while ((count = ois.read(bytes, 0, bytes.length)) > 0) {
                    bos.write(bytes, 0, count);
                }

                bos.flush();
                bos.close();

                ois.close();
                bis.close();
                // The delete result is the stage result, and doInBackground moves on to
                // decompression only when it is true.
                return encryptBackup.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContactsBackupTask.closeAll(fis, fos);
        }
        return false;
    }

    /**
     * Gunzips backupcontact.gz into backupcontact and then deletes the .gz file. Returns false
     * when the input is missing, on an IOException, or if the delete fails.
     */
    private boolean decompressBackup(Context context) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File backup = new File(context.getFilesDir(), "backupcontact.gz");
            if (backup.exists()) {
                fis = new FileInputStream(backup);
                BufferedInputStream bis = new BufferedInputStream(fis);
                GZIPInputStream gis = new GZIPInputStream(bis);

                // openFileOutput writes into the same files directory that restoreContacts reads
                // from, and it replaces any earlier backupcontact.
                fos = context.openFileOutput("backupcontact", Context.MODE_PRIVATE);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte[] bytes = new byte[4096];
                int count;

                while ((count = gis.read(bytes, 0, bytes.length)) != -1) {
                    bos.write(bytes, 0, count);
                }

                bos.flush();
                bos.close();

                gis.close();
                return backup.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ContactsBackupTask.closeAll(fis, fos);
        }
        return false;
    }

    /**
     * Despite the parameter name, this matches the string against the contacts' DISPLAY_NAME,
     * since addContactName passes a name. loadInBackground runs the query synchronously on this
     * thread. A null or empty cursor means no match, and the cursor is closed on both paths.
     */
    private boolean contactExists(Context context, String number) {
        Cursor cursor = new CursorLoader(context,
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.DISPLAY_NAME + "=?",
                new String[]{number},
                ContactsContract.Contacts.DISPLAY_NAME).loadInBackground();

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            Timber.d("Result: The name = %s is in contact list and the contact_id is %s\n", number, cursor.getString(0));

            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Parses backupcontact and applies one batch per contact. Returns 0 if the file is absent. It
     * returns the header's dataCnt after END, after end of file, or after a bad header (in which
     * case dataCnt stays 0). It returns -1 on cancel, a malformed section or any exception. The
     * count comes from the header, not from the number of contacts inserted.
     */
    private int restoreContacts(Context context) {
        try {
            File contentBackup = new File(context.getFilesDir(), "backupcontact");
            if (contentBackup.exists()) {
                // Ensures the worker thread has a Looper before contactExists creates CursorLoader
                // objects on it.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                reader = new BufferedReader(new InputStreamReader(new FileInputStream(contentBackup), "UTF-8"));
                // For example, the header "BEGIN;12;4" gives dataCnt 12 and simCnt 4, so phoneCnt
                // is 8. The last two values are only logged.
                String headerValue = reader.readLine();

                int count, dataCnt, phoneCnt, simCnt;
                count = 0;
                dataCnt = 0;
                // A missing or malformed header restores nothing, but the file is still closed and removed
                String[] headerInfo = headerValue != null ? headerValue.split(";") : null;
                if (headerInfo != null && headerInfo[0].equals("BEGIN")) {
                    dataCnt = Integer.parseInt(headerInfo[1]);
                    simCnt = Integer.parseInt(headerInfo[2]);
                    phoneCnt = dataCnt - simCnt;
                    Timber.d("Result: The phone count = %d", phoneCnt);
                    Timber.d("Result: The sim count = %d", simCnt);

                    String rowValue;
                    // Lines other than END and CONTACT_BEGIN reach the continue below. That is how
                    // the remaining lines of a skipped contact are passed over until the next
                    // CONTACT_BEGIN.
                    while ((rowValue = reader.readLine()) != null) {
                        if (rowValue.equals("END")) {
                            break;
                        }

                        // Cancellation is checked on each line and returns -1 without deleting the
                        // file; batches already applied for earlier contacts stay in the provider.
                        if (isCancelled()) return -1;

                        if (rowValue.equals("CONTACT_BEGIN")) {
                            count += 1;
                            if (handler != null) {
                                // For example, with count 3 and dataCnt 12, share is 0.25 and
                                // progress is 25, sent with arg1 0.
                                double share = (double) count / (double) dataCnt;
                                int progress = (int) (share * 100.0);
                                Message message = handler.obtainMessage(-1, 0, progress);
                                handler.sendMessage(message);
                            }
                        } else {
                            continue;
                        }
                        pendingOperations.clear();

                        String tmp_string = reader.readLine();
                        // An empty or missing name line skips the contact, and its section lines
                        // are then passed over by the loop.
                        if (TextUtils.isEmpty(tmp_string)) {
                            continue;
                        }

                        // A name that already exists skips the whole contact, so none of its
                        // phones or other rows are added.
                        if (addContactName(context, tmp_string)) {
                            continue;
                        }

                        // The sections must follow this fixed order (phone, email, note, postal,
                        // IM, organization), each opened by its BEGIN tag; a missing tag aborts
                        // the whole restore with -1.
                        if (!readPhones()) {
                            Timber.e("Error: Format is error in PHONE_BEGIN\n");
                            return -1;
                        }

                        if (!readEmails()) {
                            Timber.e("Error: Format is error in EMAIL_BEGIN\n");
                            return -1;
                        }

                        if (!readNotes()) {
                            Timber.e("Error: Format is error in NOTE_BEGIN\n");
                            return -1;
                        }

                        if (!readPostalAddresses()) {
                            Timber.e("Error: Format is error in POSTAL_BEGIN\n");
                            return -1;
                        }

                        if (!readIms()) {
                            Timber.e("Error: Format is error in IM_BEGIN\n");
                            return -1;
                        }

                        if (!readOrganizations()) {
                            Timber.e("Error: Format is error in ORG_BEGIN\n");
                            return -1;
                        }

                        // The batch is applied only when CONTACT_END follows the last section. An
                        // applyBatch failure throws and is caught below.
                        String checkValue = reader.readLine();
                        if (checkValue != null && checkValue.equals("CONTACT_END")) {
                            ContentResolver resolver = context.getContentResolver();
                            resolver.applyBatch(ContactsContract.AUTHORITY, pendingOperations);
                        } else {
                            Timber.e("Error: Format is error in CONTACT_END\n");
                            return -1;
                        }
                    }
                }
                // Reached after END, after end of file, or after a header that is not BEGIN; in
                // each case the decompressed file is removed.
                reader.close();

                boolean deleted = contentBackup.delete();
                Timber.d("Result: Source file is delete = %b", deleted);
                return dataCnt;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ContactsBackupTask.closeAll(reader);
        }
        return -1;
    }

    /**
     * Returns true when the name already exists, and then only increments duplicateCount.
     * Otherwise it queues a raw contact insert followed by its StructuredName row and returns
     * false.
     */
    private boolean addContactName(Context context, String contactName) {
        boolean exist = contactExists(context, contactName);
        if (!exist) {
            // The raw contact gets a null account type and name, with default aggregation.
            pendingOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                    .build());

            // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first operation in
            // the batch, which is the insert above; that is why this pair must come first.
            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName)
                    .build());
        } else {
            duplicateCount++;
        }
        return exist;
    }

    /**
     * Each line between NOTE_BEGIN and NOTE_END becomes one note row, taken whole with no
     * splitting. Returns false only when the opening tag is missing, and end of file inside the
     * section still returns true.
     */
    private boolean readNotes() throws IOException {
        String tmp_string = reader.readLine();
        if (tmp_string == null || !tmp_string.equals("NOTE_BEGIN")) {
            return false;
        }

        while ((tmp_string = reader.readLine()) != null) {
            if (tmp_string.equals("NOTE_END")) {
                return true;
            }
            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, tmp_string)
                    .build());
        }
        return true;
    }

    /**
     * Each line has the form type;address. split drops trailing empty strings, so "1;" yields one
     * element and all[1] throws, which restoreContacts turns into -1.
     */
    private boolean readEmails() throws IOException {
        String tmp_string = reader.readLine();
        if (tmp_string == null || !tmp_string.equals("EMAIL_BEGIN")) {
            return false;
        }

        while ((tmp_string = reader.readLine()) != null) {
            if (tmp_string.equals("EMAIL_END")) {
                return true;
            }
            String[] all = tmp_string.split(";");
            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, all[0])
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, all[1])
                    .build());
        }
        return true;
    }

    /**
     * Each line has the form type;number. For example, "2;12345" becomes TYPE "2" and NUMBER
     * "12345", stored as the file's strings.
     */
    private boolean readPhones() throws IOException {
        String tmp_string = reader.readLine();
        if (tmp_string == null || !tmp_string.equals("PHONE_BEGIN")) {
            return false;
        }

        while ((tmp_string = reader.readLine()) != null) {
            if (tmp_string.equals("PHONE_END")) {
                return true;
            }
            String[] all = tmp_string.split(";");

            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, all[0])
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, all[1])
                    .build());
        }
        return true;
    }

    /**
     * Each line has the form type;data. Like the other readers, it returns false only when
     * IM_BEGIN is missing.
     */
    private boolean readIms() throws IOException {
        String tmp_string = reader.readLine();
        if (tmp_string == null || !tmp_string.equals("IM_BEGIN")) {
            return false;
        }

        while ((tmp_string = reader.readLine()) != null) {
            if (tmp_string.equals("IM_END")) {
                return true;
            }
            String[] all = tmp_string.split(";");

            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.TYPE, all[0])
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA, all[1])
                    .build());
        }
        return true;
    }

    /**
     * Each line holds seven fields in this order: POBOX, STREET, CITY, REGION, POSTCODE, COUNTRY,
     * TYPE. Because trailing empty fields are dropped by split, the TYPE field must be non-empty
     * or all[6] throws.
     */
    private boolean readPostalAddresses() throws IOException {
        String tmp_string = reader.readLine();
        if (tmp_string == null || !tmp_string.equals("POSTAL_BEGIN")) {
            return false;
        }

        while ((tmp_string = reader.readLine()) != null) {
            if (tmp_string.equals("POSTAL_END")) {
                return true;
            }
            String[] all = tmp_string.split(";");

            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, all[0])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, all[1])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, all[2])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, all[3])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, all[4])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, all[5])
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, all[6])
                    .build());
        }
        return true;
    }

    /**
     * Each line has the form company;title. A line without a title after the semicolon throws on
     * all[1].
     */
    private boolean readOrganizations() throws IOException {
        String tmp_string = reader.readLine();
        if (tmp_string == null || !tmp_string.equals("ORG_BEGIN")) {
            return false;
        }

        while ((tmp_string = reader.readLine()) != null) {
            if (tmp_string.equals("ORG_END")) {
                return true;
            }
            String[] all = tmp_string.split(";");

            pendingOperations.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, all[0])
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, all[1])
                    .build());
        }
        return true;
    }

    /**
     * Sends a start message, runs the branch chosen by stateSource, then sends one final status
     * message.
     */
    @Override
    protected Void doInBackground(Context... contexts) {
        Context context = contexts[0];
        Message message = null;

        //Progress begin flag
        message = handler.obtainMessage(-1, 0, 0);
        // arg1 0 with arg2 0 marks the start of progress.
        handler.sendMessage(message);
        message = null;

        int source = (int) stateSource.invoke();
        switch (source) {
            case 1:
                if (decryptBackup(context) && decompressBackup(context)) {
                    ContentResolver resolver = context.getContentResolver();
                    // caller_is_syncadapter=true makes the provider remove rows outright instead
                    // of flagging them as deleted, and _ID>0 selects every raw contact. This runs
                    // only after both file stages succeed, before parsing begins.
                    resolver.delete(Uri.parse(ContactsContract.RawContacts.CONTENT_URI.toString() + "?caller_is_syncadapter=true"),
                            ContactsContract.RawContacts._ID + ">0", null);

                    int result = restoreContacts(context);
                    // A result of -1 maps to status 2, and 0 (no file or no valid header) maps to
                    // status 3.
                    if (result == -1) {
                        message = handler.obtainMessage(-1, 2, -1);
                    } else if (result == 0) {
                        message = handler.obtainMessage(-1, 3, -1);
                    } else {
                        //Progress finished flag
                        message = handler.obtainMessage(-1, 1, 100);
                    }
                } else {
                    // Because of the short circuit, decompressBackup is not run when decryptBackup
                    // returns false.
                    message = handler.obtainMessage(-1, 2, -1);
                }
                break;
            case 2:
                message = handler.obtainMessage(-1, 2, -1);
                break;
            case 3:
                message = handler.obtainMessage(-1, 3, -1);
                break;
        }

        //Progress end flag
        if (message != null) {
            // message stays null for a source outside 1 to 3, so in that case no final message is
            // sent.
            handler.sendMessage(message);
        }
        // The count covers only names that contactExists found during this run.
        Timber.d("Result: Duplicated count = %d", duplicateCount);

        return null;
    }
}
