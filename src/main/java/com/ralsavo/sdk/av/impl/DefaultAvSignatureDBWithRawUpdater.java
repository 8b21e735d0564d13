/*
 * Replaces the on-disk signature file with the bytes of an input stream, keeping a backup copy to
 * roll back to. update closes the open helper, copies mallist to mallist_bak, deletes the
 * original, then buffers the whole stream in memory and hands it to native updateDB, or to
 * writeSignatures when the native code is unavailable. A true result deletes the backup. The
 * finally block then renames any remaining backup over mallist and reloads the signatures if they
 * are not loaded. The copying flag tells that block whether the backup is complete enough to
 * restore.
 */
package com.ralsavo.sdk.av.impl;

import com.ralsavo.sdk.av.AvErrorType;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class DefaultAvSignatureDBWithRawUpdater extends BaseAvSignatureDB {

	@Override
	public boolean update(InputStream is) {
        File source = this.context.getDatabasePath("mallist");
        File backup = this.context.getDatabasePath("mallist_bak");
        ByteArrayOutputStream content = null;
        boolean copying = false;

        try {
            if(source.exists()) {
                // The open database is closed so that the file is not held open while it is copied
                // and deleted.
                if(this.dbHelper != null && this.dbHelper.isOpen()) {
                    this.dbHelper.close();
                }

                // If the copy throws, this stays true, and the finally block will not rename a
                // partial backup over the intact original.
                copying = true;
                if(!backup.exists()) {
                    backup.createNewFile();
                }

                try (FileInputStream buf = new FileInputStream(source);
                     FileOutputStream bos = new FileOutputStream(backup)) {
                    FileChannel input = buf.getChannel();
                    FileChannel output = bos.getChannel();
                    // FileOutputStream truncates an existing backup, so no bytes from an older,
                    // longer backup survive past input.size().
                    output.transferFrom(input, 0L, input.size());
                }
                copying = false;
                // Deleting the source lets the update write a fresh file at the same path.
                source.delete();

                String message = this.getClass().getName();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist.exists() = " + source.exists();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist.length() = " + source.length();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist_bak.exists() = " + backup.exists();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist_bak.length() = " + backup.length();
                DebugLog.log();
            }

            content = new ByteArrayOutputStream();
            // The stream is read in 16384-byte chunks. For example, a 40000-byte stream is read as
            // 16384, 16384 and 7232 bytes before read returns -1.
            byte[] buffer = new byte[16384];

            int read;
            while((read = is.read(buffer, 0, buffer.length)) != -1) {
                content.write(buffer, 0, read);
            }

            content.flush();

            boolean updated;
            try {
                // content.size() equals the length of the array passed alongside it.
                updated = this.updateDB(source.getAbsolutePath(), content.toByteArray(), content.size());
            } catch (UnsatisfiedLinkError e) {
                // no native library here: the Java stand-in writes the plain SQLite file
                updated = this.writeSignatures(source.getAbsolutePath(), content.toByteArray());
            }

            String message = this.getClass().getName();
            DebugLog.log();
            message = this.getClass().getName();

            message = "mallist.exists() = " + source.exists();
            DebugLog.log();
            message = this.getClass().getName();

            message = "mallist.length() = " + source.length();
            DebugLog.log();
            message = this.getClass().getName();

            message = "mallist_bak.exists() = " + backup.exists();
            DebugLog.log();
            message = this.getClass().getName();

            message = "mallist_bak.length() = " + backup.length();
            DebugLog.log();
            if(updated) {
                // Deleting the backup only on success stops the finally block from putting the old
                // file back over the new one.
                backup.delete();
                message = this.getClass().getName();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist.exists() = " + source.exists();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist.length() = " + source.length();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist_bak.exists() = " + backup.exists();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist_bak.length() = " + backup.length();
                DebugLog.log();
            }

            return updated;
        } catch (IOException e) {
            // Covers failures in the copy and in reading the stream. The finally block still
            // restores the backup and reloads.
            throw new AvException(AvErrorType.AV_SIGNATURE_UPDATE_FAILURE, e);
        } finally {
            // Restore the backup if it is still there and reload the signatures if needed.
            AvException closeFailure = null;
            // content is still null when the exception came from the backup copy, before any
            // buffering began.
            if(content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    // The close failure is held back and thrown only after the restore and reload
                    // have run.
                    closeFailure = new AvException(AvErrorType.AV_SIGNATURE_UPDATE_FAILURE, e);
                }
            }

            // Runs on success, false result and exception alike: a remaining backup replaces
            // whatever updateDB wrote or left behind, unless the copy into it failed and the
            // original is still in place.
            if(backup.exists() && !copying) {
                backup.renameTo(source);
                String message = this.getClass().getName();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist.exists() = " + source.exists();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist.length() = " + source.length();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist_bak.exists() = " + backup.exists();
                DebugLog.log();
                message = this.getClass().getName();

                message = "mallist_bak.length() = " + backup.length();
                DebugLog.log();
            }

            // This runs after any restore, so the reload opens whichever file now sits at the
            // mallist path.
            if(!this.isLoaded()) {
                this.load(null);
            }

            if(closeFailure != null) {
                // Throwing from finally replaces the method's return value, and also any exception
                // already in flight.
                throw closeFailure;
            }
        }
    }

    /**
     * Writes the data to the given path and reports whether the update succeeded.
     */
    private native boolean updateDB(String path, byte[] data, long length);

}
