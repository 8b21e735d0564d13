/*
 * Produces lowercase hex SHA-1 strings for scan targets, either over the whole file or over its
 * classes.dex entry. For classes.dex it uses the digest recorded in the JAR manifest when it can,
 * and otherwise hashes the entry directly. Packages and plain files are opened by path, and
 * document files through the ContentResolver from a Uri string. Every hashing route ends in
 * digestStream and toHex, and fromHex reverses the hex encoding. Read and parse failures are
 * logged or swallowed and give null.
 */
package com.ralsavo.sd3prj.security.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsavo.sd3prj.security.item.ItemScanFile;

import timber.log.Timber;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import androidx.documentfile.provider.DocumentFile;

class FileHasher
{
    /**
     * Indexed by a 4-bit value from 0 to 15 to give one lowercase hex digit.
     */
    private static final byte[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Returns null for null or empty input rather than the digest of nothing.
     */
    static String hashBytes(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0)
        {
            return null;
        }
        return digestStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Packages and plain files store a filesystem path, while document files store a Uri string.
     * Any other file type yields null.
     */
    static String computeSha1(Context context, ItemScanFile scanFile)
    {
        if (scanFile.getFileType() == ItemScanFile.FileType.TYPE_PACKAGE ||
                scanFile.getFileType() == ItemScanFile.FileType.TYPE_FILE)
        {
            File file = new File(scanFile.getPath());
            return digestFile(file);
        }
        else if (scanFile.getFileType() == ItemScanFile.FileType.TYPE_DOCUMENT_FILE)
        {
            Uri uri = Uri.parse(scanFile.getPath());
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            return digestDocument(context, documentFile);
        }

        return null;
    }

    /**
     * Reads in 4 KB chunks until read returns 0 or -1, closes the stream, and returns 40 hex
     * characters for the 20-byte digest. An unknown algorithm or a read error is logged and gives
     * null.
     */
    private static String digestStream(InputStream input)
    {
        if (input == null)
        {
            return null;
        }

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) > 0)
            {
                messageDigest.update(buffer, 0, read);
            }

            input.close();
            return toHex(messageDigest.digest());
        }
        catch (Exception ex)
        {
            Timber.e("Result: Parse failed");
        }

        return null;
    }

    /**
     * A missing or unreadable file returns null before any stream is opened, so digestStream only
     * ever receives an open stream.
     */
    private static String digestFile(File file)
    {
        if (file == null || !file.exists() || !file.canRead())
        {
            return null;
        }

        try
        {
            FileInputStream fileInputStream = new FileInputStream(file);
            return digestStream(fileInputStream);
        }
        catch (FileNotFoundException ignored)
        {
            Timber.e("Result: Parse failed = %s", file.getAbsolutePath());
        }
        return null;
    }

    private static String digestDocument(Context context, DocumentFile documentFile)
    {
        if (documentFile == null || !documentFile.exists() || !documentFile.canRead())
        {
            return null;
        }

        try
        {
            ContentResolver contentResolver = context.getContentResolver();
            // openInputStream may return null, and digestStream then returns null.
            InputStream inputStream = contentResolver.openInputStream(documentFile.getUri());
            return digestStream(inputStream);
        }
        catch (FileNotFoundException ignored)
        {
            Timber.e("Result: Parse failed = %s", documentFile.getUri().toString());
        }

        return null;
    }

    static String computeDexSha1(Context context, ItemScanFile scanFile)
    {

        if (scanFile.getFileType() == ItemScanFile.FileType.TYPE_PACKAGE ||
                scanFile.getFileType() == ItemScanFile.FileType.TYPE_FILE)
        {
            File file = new File(scanFile.getPath());
            return dexSha1FromJar(file);
        }
        else if (scanFile.getFileType() == ItemScanFile.FileType.TYPE_DOCUMENT_FILE)
        {
            Uri uri = Uri.parse(scanFile.getPath());
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            return dexSha1Document(context, documentFile);
        }
        return null;
    }

    private static String toHex(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0)
        {
            return null;
        }

        // Each byte becomes two characters, so this capacity is exact.
        StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (byte b : bytes)
        {
            // Masking with 0xF0 before the unsigned shift drops the sign extension of negative
            // bytes. For example, byte 0xA7 gives indices 10 and 7, so the output is "a7".
            ret.append((char) HEX_CHARS[(b & 0x00F0) >>> 4]);
            ret.append((char) HEX_CHARS[b & 0x000F]);
        }
        return ret.toString();
    }

    private static String dexSha1FromJar(File file)
    {
        if (file == null || !file.exists() || !file.canRead())
        {
            return null;
        }

        try (JarFile jarFile = new JarFile(file))
        {
            Manifest manifest = jarFile.getManifest();
            // The manifest's per-entry section for classes.dex carries a Base64 SHA1-Digest. It is
            // decoded to raw bytes and re-encoded as hex so the result has the same format as
            // digestStream's output.
            Attributes dexAttribute = manifest.getAttributes("classes.dex");
            if (dexAttribute != null)
            {
                String hash = dexAttribute.getValue("SHA1-Digest");
                byte[] decoded = Base64.decode(hash.getBytes("UTF-8"), Base64.DEFAULT);
                return toHex(decoded);
            }
        }
        catch (Exception ignored)
        {
            // Missing manifest or digest: hash classes.dex itself instead
            try (JarFile jarFile = new JarFile(file))
            {
                // Reached only when the first block throws, for instance on a null manifest or a
                // null digest value. A manifest that has no classes.dex section returns null
                // without reaching this fallback.
                ZipEntry entry = jarFile.getEntry("classes.dex");
                if (entry != null)
                {
                    InputStream input = jarFile.getInputStream(entry);
                    String sha1 = digestStream(input);
                    input.close();

                    return sha1;
                }
            }
            catch (Exception ex)
            {
                Timber.e("Result: Parse failed = %s", file.getAbsolutePath());
            }
        }

        return null;
    }

    /**
     * A content Uri gives no random access, so the archive is read as a stream. Entries are
     * skipped until one whose name matches classes.dex ignoring case, and the digest is taken over
     * that entry's bytes.
     */
    private static String dexSha1Document(Context context, DocumentFile documentFile)
    {
        if (documentFile == null || !documentFile.exists() || !documentFile.canRead())
        {
            return null;
        }

        ZipInputStream inputStream = null;
        try
        {
            ContentResolver contentResolver = context.getContentResolver();
            InputStream jarStream = contentResolver.openInputStream(documentFile.getUri());
            inputStream = new ZipInputStream(jarStream);

            ZipEntry zipEntry;
            while ((zipEntry = inputStream.getNextEntry()) != null)
            {
                if (zipEntry.getName().equalsIgnoreCase("classes.dex"))
                {
                    // digestStream stops at the end of the current entry, because ZipInputStream
                    // reports end of data there.
                    return digestStream(inputStream);
                }
            }
        } catch (IOException e)
        {
            Timber.e("Result: Parse failed = %s", documentFile.getUri().toString());
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Null or empty input gives null, and any non-hex character gives an empty array rather than
     * null.
     */
    static byte[] fromHex(String input)
    {
        if (TextUtils.isEmpty(input))
        {
            return null;
        }

        int length = input.length();
        // Odd lengths round up, so "abc" gives two bytes.
        byte[] out = new byte[(length + 1) / 2];
        int i = 0;
        // An odd-length input starts with a lone low nibble
        boolean highNibble = true;
        if (length % 2 == 1)
        {
            highNibble = false;
        }

        byte b = 0;
        for (int j = 0; j < length; j++)
        {
            int n = input.charAt(j);
            if (n >= '0' && n <= '9')
            {
                n -= '0';
            }
            else if (n >= 'A' && n <= 'F')
            {
                n = n - 'A' + 10;
            }
            else if (n >= 'a' && n <= 'f')
            {
                n = n - 'a' + 10;
            }
            else
            {
                return new byte[0];
            }

            // Trace of "abc": 'a' is a lone low nibble stored as 0x0a, 'b' sets b to 0xb0, and 'c'
            // adds 12 so 0xbc is stored.
            if (highNibble)
            {
                b = (byte) (n << 4);
            }
            else
            {
                b += (byte) n;
                out[i] = b;
                i++;
            }
            highNibble = !highNibble;
        }
        return out;
    }
}
