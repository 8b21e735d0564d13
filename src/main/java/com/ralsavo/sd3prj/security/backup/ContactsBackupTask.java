package com.ralsavo.sd3prj.security.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.CipherHelper;
import com.ralsavo.sd3prj.security.device.Invoker;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import timber.log.Timber;

/**
 * Writes every contact to the private text file "backupcontact", gzips it, encrypts it and passes
 * the result to the uploader. Progress and outcome go to the handler as messages with what = -1.
 * File layout: a "BEGIN;count;0" line, then one block per contact from CONTACT_BEGIN to
 * CONTACT_END, and finally "END".
 */
public class ContactsBackupTask extends AsyncTask<Context, Void, Void> {

    private Invoker uploader;
    private Handler handler;

    public ContactsBackupTask(Invoker uploader, Handler handler) {
        super();
        this.uploader = uploader;
        this.handler = handler;
    }

    private void writeImEntries(Context ctx, final String imContactId,
                                FileOutputStream fo) throws IOException {
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                ContactsContract.Data.CONTENT_URI, null,
                Im.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{
                imContactId, Im.CONTENT_ITEM_TYPE},
                null);
        Cursor cursor = loader.loadInBackground();
        // Section markers are written even when the cursor is null or empty, so every contact
        // block holds all six sections.
        fo.write("IM_BEGIN\n".getBytes());
        if (cursor != null) {
            String data = null, label = null;
            while (cursor.moveToNext()) {
                label = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA2));

                data = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA1));
                // A null column is written as the text "null" by string concatenation.
                String buffer = label + ";"+
                        data+"\n";
                fo.write(buffer.getBytes());
            }
            cursor.close();
        }
        fo.write("IM_END\n".getBytes());
    }

    private int writeContacts(Context ctx) {
        // Makes sure this worker thread has a looper while the loaders are created. It is prepared
        // only once per thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        int count = 0;
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                ContactsContract.Contacts.CONTENT_URI, null, null, null,
                Phone.DISPLAY_NAME);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null)
            count = cursor.getCount();
        Timber.d("Result: The phone count = %d", count);

        FileOutputStream fo = null;
        try {
            String buffer;

            // MODE_PRIVATE replaces any earlier backupcontact file instead of appending to it.
            fo = ctx.openFileOutput("backupcontact", Context.MODE_PRIVATE);

                // With zero contacts the file holds only "END", and 0 is returned.
                if (count > 0) {
                    buffer = "BEGIN;" +
                            count +
                            ";0\n";
                    fo.write(buffer.getBytes());

                    int progress = 0;
                    while (cursor.moveToNext()) {
                        if (isCancelled()) {
                            // -1 marks cancellation and also I/O failure. doInBackground reports
                            // both as arg1 = 2.
                            return -1;
                        }

                        progress++;
                        if (handler != null) {
                            // Percent of rows visited so far; for example, row 25 of 200 gives 12.
                            // It is sent in arg2 with arg1 = 0.
                            int rate = (int) ((progress / (double) count) * 100);
                            Message msg = handler.obtainMessage(-1, 0, rate);
                            handler.sendMessage(msg);
                        }

                        String contactId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        String displayName = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // Rows without an id or name produce no contact block but still count
                        // toward progress.
                        if (TextUtils.isEmpty(contactId)
                                || TextUtils.isEmpty(displayName))
                            continue;

                        // The section order inside a contact is fixed: phones, emails, notes,
                        // postal addresses, IM entries, organizations.
                        buffer = "CONTACT_BEGIN\n";
                        fo.write(buffer.getBytes());
                        fo.write((displayName + "\n").getBytes());
                        writePhones(ctx, contactId, fo);
                        writeEmails(ctx, contactId, fo);
                        writeNotes(ctx, contactId, fo);
                        writePostalAddresses(ctx, contactId, fo);
                        writeImEntries(ctx, contactId, fo);
                        writeOrganizations(ctx, contactId, fo);
                        buffer = "CONTACT_END\n";
                        fo.write(buffer.getBytes());
                    }
                }

                // "END" has no trailing newline and closes the file.
                buffer = "END";
                fo.write(buffer.getBytes());

                fo.close();

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Also on a cancellation or a failed write.
            closeAll(cursor, fo);
        }
        return count;
    }

    private void writeOrganizations(Context ctx, final String contactId,
                                    FileOutputStream fo) throws IOException {
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                ContactsContract.Data.CONTENT_URI, null,
                Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Organization.CONTENT_ITEM_TYPE},
                null);
        Cursor cursor = loader.loadInBackground();

        String buffer = "ORG_BEGIN\n";
        fo.write(buffer.getBytes());
        if (cursor != null) {
            String org = null, title = null;
            while (cursor.moveToNext()) {
                org = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA1));

                title = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA4));

                // One line per organization: company;title.
                String sB = org + ";"
                        + title + "\n";
                fo.write(sB.getBytes());
            }
            cursor.close();
        }
        buffer = "ORG_END\n";
        fo.write(buffer.getBytes());
    }

    private void writePhones(Context ctx, String contactId, FileOutputStream fo) throws IOException {
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                Phone.CONTENT_URI, null, Phone.CONTACT_ID
                + " = ?", new String[]{contactId}, null);
        Cursor cursor = loader.loadInBackground();
        // One builder is reused for the markers and every phone line.
        StringBuilder sb = new StringBuilder("PHONE_BEGIN\n");
        fo.write(sb.toString().getBytes());
        if (cursor != null) {
            String type = null, number = null;
            while (cursor.moveToNext()) {
                // DATA2 holds the phone type value, not a display label.
                type = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA2));

                number = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                sb.delete(0, sb.length());
                sb.append(type)
                        .append(";")
                        .append(number)
                        .append("\n");
                fo.write(sb.toString().getBytes());
            }
            cursor.close();
        }

        sb.delete(0, sb.length());
        sb.append("PHONE_END\n");
        fo.write(sb.toString().getBytes());
    }

    private void writePostalAddresses(Context ctx, final String contactId,
                                      FileOutputStream fo) throws IOException {
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                Data.CONTENT_URI, null, StructuredPostal.CONTACT_ID + " = ? AND "
                + Data.MIMETYPE + " = ?", new String[]{
                contactId, StructuredPostal.CONTENT_ITEM_TYPE},
                null);

        Cursor cursor = loader.loadInBackground();
        String buffer = "POSTAL_BEGIN\n";
        fo.write(buffer.getBytes());
        if (cursor != null) {
            String pobox = null, street = null, city = null, region = null, postcode = null, country = null, type = null;
            while (cursor.moveToNext()) {
                pobox = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA5));

                street = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA4));

                city = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA7));

                region = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA8));
                postcode = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA9));
                country = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA10));
                type = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA2));

                // Field order: pobox;street;city;region;postcode;country;type. Missing fields
                // appear as "null".
                buffer = pobox + ";"+
                        street+";"+
                        city+";"+
                        region+";"+
                        postcode+";"+
                        country+";"+
                        type+"\n";
                fo.write(buffer.getBytes());
            }
            cursor.close();
        }

        buffer = "POSTAL_END\n";
        fo.write(buffer.getBytes());
    }

    @Override
    protected Void doInBackground(Context... params) {

        Message msg = null;
        Context ctx = params[0];

        long currentTime = System.currentTimeMillis();
        int contacts = writeContacts(ctx);
        Timber.d("Result: Total count = %d", contacts);

        // arg1 codes sent to the handler: 1 means uploaded (arg2 = 100), 2 means failure, 3 means
        // no contacts.
        if (contacts == -1) {
            msg = handler.obtainMessage(-1, 2, -1);
        } else if (contacts == 0) {
            msg = handler.obtainMessage(-1, 3, -1);
        } else {

            // Each step deletes its input when it succeeds: backupcontact becomes
            // backupcontact.gz, which becomes encryptbackupcontact.gz.
            if (this.compressFile(ctx)) {
                if (this.encryptFile(ctx)) {
                    File file = new File(ctx.getFilesDir(), "encryptbackupcontact.gz");
                    if (file.exists()) {
                        Object result = this.uploader.invoke(file.getAbsolutePath());
                        // Uploader result 1 means success and 2 means failure. Any other value
                        // sends no final message.
                        switch ((int) result) {
                            case 1: {
                                // Success is reported only if the encrypted file is also deleted.
                                // If the delete fails, the upload is reported as a failure.
                                if (file.delete()) {
                                    msg = handler.obtainMessage(-1, 1, 100);
                                    // Stores the time taken before the backup started, not the
                                    // time it finished.
                                    PrefsHelper.putLong("DataManagerContactsRemoteBackupTime", currentTime, "DataManagerCategory");
                                } else {
                                    msg = handler.obtainMessage(-1, 2, -1);
                                }
                                break;
                            }
                            case 2: {
                                msg = handler.obtainMessage(-1, 2, -1);
                                break;
                            }
                        }
                    } else {
                        msg = handler.obtainMessage(-1, 2, -1);
                    }
                } else {
                    msg = handler.obtainMessage(-1, 2, -1);
                }
            } else {
                msg = handler.obtainMessage(-1, 2, -1);
            }
        }

        if (msg != null)
            handler.sendMessage(msg);

        return null;
    }

    private boolean encryptFile(Context ctx) {
        boolean completed = false;
        BufferedInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File sourceFile = new File(ctx.getFilesDir(), "backupcontact.gz");
            if (sourceFile.exists()) {
                fis = new BufferedInputStream(new FileInputStream(sourceFile));


                fos = ctx.openFileOutput("encryptbackupcontact.gz", Context.MODE_PRIVATE);

                Cipher encryptCipher = CipherHelper.getEncryptCipher();

                // The bytes pass through an ObjectOutputStream, so the encrypted payload carries
                // its stream header and block framing around the gzip data.
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new CipherOutputStream(fos, encryptCipher));

                int count = 0;
                int len = 4096;
                byte[] buffer = new byte[len];
                while ((count = fis.read(buffer, 0, len)) > 0) {
                    objectOutputStream.write(buffer, 0, count);
                }

                objectOutputStream.flush();
                // Closing flushes the object stream and lets the cipher stream write its final
                // block. The output is complete only after this.
                objectOutputStream.close();

                fis.close();

                // Success requires deleting the plain gzip file, so a failed delete counts as a
                // failed encryption.
                completed = sourceFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeAll(fis, fos);
        }

        Timber.d("Result: Encrypt file = %b", completed);
        return completed;
    }

    private void writeEmails(Context ctx, String contactId, FileOutputStream fo) throws IOException {
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
                new String[]{contactId}, null);
        Cursor cursor = loader.loadInBackground();
        StringBuilder sb = new StringBuilder("EMAIL_BEGIN\n");
        fo.write(sb.toString().getBytes());
        if (cursor != null) {
            String type = null, address = null;
            while (cursor.moveToNext()) {
                address = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));

                type = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2));

                // String.valueOf writes "null" when the type column is missing.
                sb.replace(0, sb.length(), String.valueOf(type));
                sb.append(";")
                        .append(address)
                        .append("\n");
                fo.write(sb.toString().getBytes());
            }
            cursor.close();
        }

        sb.replace(0, sb.length(), "EMAIL_END\n");
        fo.write(sb.toString().getBytes());
    }

    /** Closes each one that was opened, also when another fails to close. */
    static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean compressFile(Context ctx) {
        boolean completed = false;
        BufferedInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File sourceFile = new File(ctx.getFilesDir(), "backupcontact");
            if (sourceFile.exists()) {
                fis = new BufferedInputStream(new FileInputStream(sourceFile));

                fos = ctx.openFileOutput("backupcontact.gz", Context.MODE_PRIVATE);
                GZIPOutputStream gzos = new GZIPOutputStream(
                        new BufferedOutputStream(fos));

                int count = 0;
                int len = 4096;
                byte[] buffer = new byte[len];
                while ((count = fis.read(buffer, 0, len)) > 0) {
                    gzos.write(buffer, 0, count);
                }

                gzos.flush();
                gzos.close();
                fis.close();

                // Success requires removing the uncompressed text file.
                completed = sourceFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeAll(fis, fos);
        }

        Timber.d("Result: Compress file = %b", completed);
        return completed;
    }

    private void writeNotes(Context ctx, final String contactId, FileOutputStream fo) throws IOException {
        androidx.loader.content.CursorLoader loader = new androidx.loader.content.CursorLoader(ctx,
                ContactsContract.Data.CONTENT_URI, null, Note.CONTACT_ID + " = ? AND "
                + Data.MIMETYPE + " = ?", new String[]{contactId,
                Note.CONTENT_ITEM_TYPE}, null);
        Cursor cursor = loader.loadInBackground();

        String buffer = "NOTE_BEGIN\n";
        fo.write(buffer.getBytes());
        if (cursor != null) {
            String note = null;
            while (cursor.moveToNext()) {
                note = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Data.DATA1));

                // Each note takes one line, so a note that contains newlines spans several lines
                // in the file.
                fo.write((note + "\n").getBytes());
            }
            cursor.close();
        }
        buffer = "NOTE_END\n";
        fo.write(buffer.getBytes());
    }
}
