/*
 * Lists a folder on a background thread and hands the sorted list to a FileListListener on the
 * main thread. The folder is either a storage-access tree URI, read through DocumentFile, or a
 * plain file system path, read through File. Each file entry is opened once to check for the
 * encryption marker, which sets its encrypted flag.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.item.ItemFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper task for loading the file list of a folder
 */
class FileListLoader extends AsyncTask<Void, Void, List<ItemFile>> {
    private String path;
    /**
     * Selects the DocumentFile path handling over plain java.io.File handling.
     */
    private boolean useDocumentTree;
    private FileListListener listener;

    FileListLoader(String path, boolean useDocumentTree, FileListListener listener) {
        this.path = path;
        this.useDocumentTree = useDocumentTree;
        this.listener = listener;
    }

    @Override
    protected List<ItemFile> doInBackground(Void... voids) {
        List<ItemFile> files = new ArrayList<>();


        // An empty or null path yields an empty list, which is still delivered to the listener.
        if (TextUtils.isEmpty(path))
            return files;

        if (useDocumentTree) {
            Context context = LCApplication.getInstance().getAppContext();
            DocumentFile documentFolder = DocumentFile.fromTreeUri(context, Uri.parse(path));
            // The tree is listed only if it is a directory the app can both read and write.
            // Otherwise the result is empty.
            if (documentFolder != null && documentFolder.isDirectory() && documentFolder.canRead() && documentFolder.canWrite()) {
                try {
                    String realPath = URLDecoder.decode(path, "utf-8");
                    // A decoded path ending in ":" is the tree root. For any other path the part
                    // after the last ":" is split into folder names, so "...:Download/Docs" walks
                    // into "Download" and then "Docs".
                    if (!realPath.endsWith(":")) {
                        realPath = realPath.substring(realPath.lastIndexOf(":") + 1);
                        String[] targets = realPath.split("/");
                        // Walk down the tree to the requested sub folder
                        for (String target : targets) {
                            // Once a step finds no match the folder stays null for the remaining
                            // steps and nothing is listed.
                            if (null != documentFolder)
                                documentFolder = documentFolder.findFile(target);
                        }
                    }

                    if (documentFolder != null) {
                        for (DocumentFile subItem : documentFolder.listFiles()) {
                            try {
                                // Virtual documents are skipped.
                                if (subItem.isVirtual())
                                    continue;

                                // The && short-circuits, so folders never open a stream. A file
                                // that cannot be opened drops only that entry through the catch
                                // below.
                                files.add(new ItemFile(subItem.getUri().toString(), subItem.getName(), subItem.isFile() ? ItemFile.FileType.TYPE_DOCUMENT_FILE : ItemFile.FileType.TYPE_FOLDER, subItem.isFile() && hasEncryptionHeader(context.getContentResolver().openInputStream(subItem.getUri()))));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // For a plain path, hidden entries are skipped, and a null listFiles result leaves the
            // list empty.
            File rootFolder = new File(path);
            if (rootFolder.exists() && rootFolder.isDirectory() && rootFolder.canRead()) {
                File[] children = rootFolder.listFiles();
                if (null != children) {
                    for (File subItem : children) {
                        if (subItem.isHidden())
                            continue;

                        try {
                            files.add(new ItemFile(subItem.getAbsolutePath(), subItem.getName(), subItem.isFile() ? ItemFile.FileType.TYPE_FILE : ItemFile.FileType.TYPE_FOLDER, subItem.isFile() && hasEncryptionHeader(new FileInputStream(subItem))));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Ordering comes from ItemFile's own comparison.
        Collections.sort(files);

        return files;
    }

    @Override
    protected void onPostExecute(List<ItemFile> files) {
        super.onPostExecute(files);

        // onPostExecute runs on the main thread, so the listener may update views.
        if (null != listener)
            listener.onFilesLoaded(files);
    }

    // Checks whether the stream starts with the 7-byte header of an encrypted file, then closes it
    private boolean hasEncryptionHeader(InputStream inputStream) {
        try {
            // The read also fails for streams shorter than the marker. The bytes are then decoded
            // as UTF-8 and compared to a fixed seven-character marker.
            byte[] buffer = new byte[7];
            // A stream shorter than 7 bytes, or a single read returning fewer bytes, counts as not
            // encrypted.
            if (inputStream.read(buffer, 0, buffer.length) != buffer.length)
                return false;
            else
                return (new String(buffer, "UTF-8").equals("RalsaVo"));
        } catch (Exception e) {
            // Any error while reading also counts as not encrypted.
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the stream on every return path, so callers pass in a
            // freshly opened stream and never close it themselves.
            try {
                if (null != inputStream)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
