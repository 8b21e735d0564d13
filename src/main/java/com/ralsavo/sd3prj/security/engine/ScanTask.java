/*
 * Runs one antivirus scan off the UI thread and reports to a ScanListener. doInBackground first
 * gathers ItemScanFile entries, either from a single PackageInfo, File or DocumentFile argument or
 * by walking installed packages and storage. It then either sends hashes to the server in batches
 * of ten or hands the list to ScanEngine and polls it. Progress crosses to the UI thread as four
 * values (index, amount, file, state ordinal) that onProgressUpdate unpacks. The finish step saves
 * the cache and can store a JSON summary in preferences.
 */
package com.ralsavo.sd3prj.security.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;
import com.ralsavo.sd3prj.security.item.ItemScanSummary;
import com.ralsavo.sd3prj.security.item.ItemStorageVolume;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;
import com.google.gson.Gson;

import androidx.documentfile.provider.DocumentFile;

import timber.log.Timber;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanTask extends AsyncTask<Object, Object, Void>
{
    /**
     * Choose which sources are collected and which single arguments are accepted: packages on one
     * side, files and documents on storage on the other.
     */
    private boolean scanPackages;
    private boolean scanStorage;
    /**
     * Targets for this run, filled by collectFiles or by the single-argument path and consumed by
     * the scan step.
     */
    private List<ItemScanFile> scanFiles;
    /**
     * Verdicts from the server batches or from the engine, read by reportResults and
     * onProgressUpdate.
     */
    private List<ItemScanResult> results;
    private ScanEngine engine;
    private ScanCache scanCache;
    private ScanListener listener;
    /**
     * Wall-clock times around collection and scanning. startTime is also the summary's timestamp.
     */
    private long startTime;
    private long endTime;
    /**
     * True sends hashes to ServerApi in batches; false scans through ScanEngine.
     */
    private boolean batchMode;

    public ScanTask(boolean scanPackages, boolean scanStorage, boolean batchMode, ScanListener listener)
    {
        this.scanPackages = scanPackages;
        this.scanStorage = scanStorage;
        this.batchMode = batchMode;
        this.listener = listener;
        scanFiles = new ArrayList<>();
        results = new ArrayList<>();
    }

    /**
     * Clears the target list, then adds each installed package and each readable storage file
     * whose first four bytes match zipSign. It publishes one parsing update per item and stops
     * early when the task is cancelled.
     */
    private void collectFiles(Context context)
    {
        // Collect files from packages and storage
        scanFiles.clear();

        // Scan all packages
        if (scanPackages)
        {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages)
            {
                if (isCancelled())
                {
                    return;
                }

                // Scan package "info"
                ItemScanFile itemScanFile = scanCache.scanPackage(context, info);
                if (itemScanFile != null)
                {
                    // The total is not known during collection, so index and amount are both 0.
                    publishProgress(0, 0, itemScanFile, ScanListener.ScanState.STATE_PARSING.ordinal());
                    scanFiles.add(itemScanFile);
                }
            }
        }

        // Scan external storage
        if (scanStorage)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED))
                {
                    File extStorage = Environment.getExternalStorageDirectory();
                    collectFile(context, extStorage);
                }
            }

            // Volumes are walked through the Storage Access Framework, so only those with a
            // persisted tree permission and a mounted state are visited.
            for (ItemStorageVolume storageVolume : DeviceUtils.getStorageVolumes())
            {
                // Must have Uri permission
                if (!DeviceUtils.hasPersistedUriPermission(storageVolume.getUri()))
                {
                    continue;
                }

                // External storage must be mounted, skip other
                if (!storageVolume.isMounted())
                {
                    continue;
                }

                // From Android Q every such volume is walked here. Before Q only removable ones
                // are, since the external storage directory was already walked with File above.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || storageVolume.isRemovable())
                {
                    // Appends the suffix to the volume's URI to form the tree URI of its root,
                    // which fromTreeUri turns into a DocumentFile.
                    String uriString = storageVolume.getUri().toString() + "%3A";
                    Uri rootUri = Uri.parse(uriString);
                    DocumentFile rootDoc = DocumentFile.fromTreeUri(context, rootUri);
                    if (rootDoc != null && rootDoc.canRead())
                    {
                        collectDocument(context, rootDoc);
                    }
                }
            }
        }
    }

    /**
     * Sends up to ten items per request. index runs from 1 to 10 and serves as both the JSON id
     * and the itemCache key, so ResponseParser can match each reply to its file. For example, 23
     * files go out as requests of 10, 10 and 3. A cancel stops the loop and leaves the current
     * partial batch unsent.
     */
    private void scanFilesBatch(Context context)
    {
        int index = 0;
        SparseArray<ItemScanFile> itemCache = new SparseArray<>();
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < scanFiles.size(); i++)
        {
            if (isCancelled())
            {
                return;
            }

            ItemScanFile scanFile =  scanFiles.get(i);
            boolean needUpdateCache = false;

            publishProgress(i, scanFiles.size(), scanFile, ScanListener.ScanState.STATE_SCANNING.ordinal());

            // Update missing fields
            if (TextUtils.isEmpty(scanFile.getSha1()))
            {
                scanFile.setSha1(FileHasher.computeSha1(context, scanFile));
                needUpdateCache = true;
            }

            if (TextUtils.isEmpty(scanFile.getDexSha1()))
            {
                scanFile.setDexSha1(FileHasher.computeDexSha1(context, scanFile));
                needUpdateCache = true;
            }

            if (needUpdateCache)
            {
                scanCache.addToCache(scanFile);
            }

            index++;
            try
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", index);
                jsonObject.put("sha1", scanFile.getSha1());
                jsonObject.put("dexsha1", scanFile.getDexSha1());
                jsonObject.put("sigsha1", scanFile.getSigSha1());
                jsonObject.put("pkgname", scanFile.getPackageName());
                jsonObject.put("fname", scanFile.getFileName());
                jsonObject.put("ftype", 5);
                jsonObject.put("fsize", scanFile.getSize());
                jsonObject.put("app", scanFile.getAppName());
                jsonObject.put("src", scanFile.getSource());
                jsonArray.put(jsonObject);
                itemCache.put(index, scanFile);

                // A full batch is sent at once, and the counter, the item map and the JSON array
                // start over.
                if (index == 10)
                {
                    ApiResult result = ServerApi.reportQueries(jsonArray);
                    List<ItemScanResult> batchResult = ResponseParser.parseScanResults(result, itemCache);

                    results.addAll(batchResult);
                    index = 0;
                    itemCache.clear();
                    jsonArray = new JSONArray();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Sends the remaining partial batch, if there is one.
        if (index > 0)
        {
            ApiResult result = ServerApi.reportQueries(jsonArray);
            List<ItemScanResult> batchResult = ResponseParser.parseScanResults(result, itemCache);

            results.addAll(batchResult);
        }
    }

    /**
     * Starts the engine on the whole list, then polls its result list in a loop. It publishes
     * progress each time the count changes, until the count reaches the number of files or the
     * task is cancelled. On cancel, results stay empty.
     */
    private void scanWithEngine(Context context)
    {
        results.clear();
        int numberOfFiles = scanFiles.size();
        engine.scanFiles(context, scanFiles);

        // Detecting scanning process
        int last = -1;
        int count;
        do
        {
            if (isCancelled())
            {
                return;
            }

            count = engine.getResults().size();
            if (count != last && numberOfFiles > 0)
            {
                int index;
                if (count == 0)
                {
                    index = 0;
                }
                else
                {
                    // The latest finished file is the count-th one, so with 5 files and 3 results
                    // the update names scanFiles[2] as index 2 of 5.
                    index = count - 1;
                }

                // An empty list has no file to point at, so it reports no progress.
                ItemScanFile scanFile = scanFiles.get(index);
                publishProgress(index, numberOfFiles, scanFile, ScanListener.ScanState.STATE_SCANNING.ordinal());
                last = count;
            }
        }
        while (count != numberOfFiles);

        // The engine's results are copied only once every file has one.
        results.addAll(engine.getResults());
    }

    /**
     * Runs on the UI thread. On finish, index carries the number of doInBackground arguments: 0
     * saves the summary and 1 marks a single-item scan. amount is replaced by the number of
     * threats found. A cancel arrives as -1, -1 with no file.
     */
    @Override
    protected void onProgressUpdate(Object... params)
    {
        super.onProgressUpdate(params);
        int index = (int) params[0];
        int amount = (int) params[1];
        ItemScanFile itemScanFile = (ItemScanFile) params[2];
        ScanListener.ScanState state = ScanListener.ScanState.values()[(int) params[3]];

        if (state == ScanListener.ScanState.STATE_FINISH)
        {
            int numVirus = reportResults(index == 0);

            // compute if scan one files (package/storage) and detect virus
            if (index == 1 && results.size() > 0)
            {
                itemScanFile = results.get(0).getItemScanFile();
            }

            listener.onProgress(index, numVirus, itemScanFile, state);
        }
        else
        {
            listener.onProgress(index, amount, itemScanFile, state);
        }
    }

    /**
     * Requires ScanEngine to be in its scanning state. Otherwise it reports cancel at once without
     * collecting anything.
     */
    @Override
    protected Void doInBackground(Object... params)
    {
        Context context = LCApplication.getInstance().getAppContext();
        engine = ScanEngine.getInstance(context);

        // Check engine is valid
        if (engine.getState() != ScanEngine.EngineState.STATE_SCANNING)
        {
            Timber.e("Error: Engine state is incorrect = %s", engine.getState());
            publishProgress(-1, -1, null, ScanListener.ScanState.STATE_CANCEL.ordinal());
            return null;
        }

        scanCache = ScanCache.getInstance();
        startTime = System.currentTimeMillis();

        // Scan package/file from params OR all packages/storage
        if (params != null && params.length == 1)
        {
            scanFiles.clear();

            ItemScanFile itemScanFile;

            // A single argument is used only if its type matches an enabled source: PackageInfo
            // needs scanPackages, and File or DocumentFile needs scanStorage. Any other argument
            // leaves the list empty. Zero or several arguments fall back to collecting everything.
            Object object = params[0];
            if (scanPackages && object instanceof PackageInfo)
            {
                itemScanFile = scanCache.scanPackage(context, (PackageInfo) object);
                if (itemScanFile != null)
                {
                    scanFiles.add(itemScanFile);
                }
            }

            if (scanStorage)
            {
                itemScanFile = null;
                if (object instanceof File)
                {
                    itemScanFile = scanCache.scanFile(context, (File) object);
                }
                if (object instanceof DocumentFile)
                {
                    itemScanFile = scanCache.scanDocument(context, (DocumentFile) object);
                }
                if (itemScanFile != null)
                {
                    scanFiles.add(itemScanFile);
                }
            }
        }
        else
        {
            collectFiles(context);
        }

        // A cancel during collection skips scanning but still records endTime and reports cancel.
        if (!isCancelled())
        {
            if (batchMode)
            {
                scanFilesBatch(context);
            }
            else
            {
                scanWithEngine(context);
            }
        }

        endTime = System.currentTimeMillis();

        if (isCancelled())
        {

            publishProgress(-1, -1, null, ScanListener.ScanState.STATE_CANCEL.ordinal());
        }
        else
        {
            // The argument count travels as the finish index, and a null array counts as 0.
            publishProgress(params != null ? params.length : 0, 0, null, ScanListener.ScanState.STATE_FINISH.ordinal());
        }

        return null;
    }

    /**
     * Runs on the UI thread after cancel() has been called and doInBackground has returned. engine
     * is null when the task never got as far as ScanEngine.getInstance.
     */
    @Override
    protected void onCancelled(Void aVoid)
    {
        super.onCancelled(aVoid);
        Timber.d("Status: onCancelled");

        if (engine != null)
        {
            engine.interruptScan();
        }
    }

    /**
     * Recurses into readable directories, listing only subdirectories and files that ZipFileFilter
     * accepts, and hands each readable file to the cache. A cancel ends every level of the
     * recursion.
     */
    private void collectFile(Context context, File file)
    {
        if (isCancelled())
        {
            return;
        }

        if (file.isFile() && file.canRead())
        {
            ItemScanFile itemScanFile = scanCache.scanFile(context, file);
            if (itemScanFile != null)
            {
                publishProgress(0, 0, itemScanFile, ScanListener.ScanState.STATE_PARSING.ordinal());
                scanFiles.add(itemScanFile);
            }
        }
        else if (file.isDirectory() && file.canRead())
        {
            // listFiles returns null on an I/O error or when the path is not a directory, hence
            // the null check.
            File[] files = file.listFiles(new ZipFileFilter(this));
            if (files != null)
            {
                for (File itemFile : files)
                {
                    collectFile(context, itemFile);
                }
            }
        }
    }

    /**
     * Does the same walk over a document tree. DocumentFile takes no filter, so each file's first
     * four bytes are read here and compared with zipSign before the cache sees the file.
     */
    private void collectDocument(Context context, DocumentFile document)
    {
        if (isCancelled())
        {
            return;
        }

        ItemScanFile itemScanFile;
        if (document.isFile() && document.canRead())
        {
            byte[] buffer = new byte[4];
            byte[] zipSign = { 80, 75, 3, 4 };
            ContentResolver cr = context.getContentResolver();
            InputStream inputStream = null;
            try
            {
                inputStream = cr.openInputStream(document.getUri());
                // A null stream or a short read skips the file.
                if (inputStream != null && inputStream.read(buffer) == buffer.length && Arrays.equals(buffer, zipSign))
                {
                    itemScanFile = scanCache.scanDocument(context, document);
                    if (itemScanFile != null)
                    {
                        publishProgress(0, 0, itemScanFile, ScanListener.ScanState.STATE_PARSING.ordinal());
                        scanFiles.add(itemScanFile);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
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
        }
        else if (document.isDirectory() && document.canRead())
        {
            DocumentFile[] files = document.listFiles();
            for (DocumentFile subDocument : files)
            {
                collectDocument(context, subDocument);
            }
        }
    }

    /**
     * Saves the cache, then counts threat results by type: packages in one counter and every other
     * type in the storage counter. A source that was not enabled keeps -1, so 0 means scanned with
     * no threat. For example, a packages-only scan with two hits gives 2 and -1. Returns the total
     * number of threats.
     */
    private int reportResults(boolean saveSummary)
    {
        scanCache.save();

        List<ItemScanResult> listMalWare = new ArrayList<>();
        Timber.d("Result:\nStart time = %d\nEnd time = %d", startTime, endTime);

        int packageThreats = scanPackages ? 0 : -1;
        int storageThreats = scanStorage ? 0 : -1;
        for (ItemScanResult itemScanResult : results)
        {
            if (!itemScanResult.isVirus())
            {
                continue;
            }

            Timber.d("%s\n", itemScanResult.toString());
            if (itemScanResult.getItemScanFile().getFileType() == ItemScanFile.FileType.TYPE_PACKAGE)
            {
                packageThreats++;
            }
            else
            {
                storageThreats++;
            }
            listMalWare.add(itemScanResult);
        }

        if (saveSummary)
        {
            Gson gson = new Gson();
            ItemScanSummary itemScanSummary = new ItemScanSummary(startTime, packageThreats, storageThreats, listMalWare);
            PrefsHelper.putString("AntivirusScanSummary", gson.toJson(itemScanSummary), "AntivirusCategory");
        }

        return listMalWare.size();
    }
}
