/*
 * Keeps one process-wide engine that loads tab-separated signature lines into a map and checks
 * files against it. initialize reads the stored file once, and updateDatabase parses a new stream
 * and saves it only when it parses. scanFiles fills in missing hashes through FileHasher, then
 * match looks up whitelist, file hash, dex hash, package with signer, and package, in that order.
 * Results go to a synchronized list that other threads can read through getResults, and the state
 * and the interrupt flag are volatile, so a change made on another thread is seen.
 */
package com.ralsavo.sd3prj.security.engine;

import android.content.Context;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;
import com.ralsavo.sd3prj.security.item.ItemScanType;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Local scan engine: holds the signature file the server sends (a VERSION line, then
 * KIND, key, threat type, virus name per line; kept in the private file "avsig") and matches
 * each file's SHA-1, classes.dex SHA-1, package and signing certificate against it.
 */
public class ScanEngine {
    public enum EngineState {
        STATE_IDLE, STATE_SCANNING, STATE_UPDATING
    }

    private static final String SIG_FILE = "avsig";
    private static ScanEngine instance;
    /**
     * Changed only through startScanning, resetToIdle and stop; scanFiles never sets it, and
     * updateDatabase puts back the value it found.
     */
    private volatile EngineState state = EngineState.STATE_IDLE;
    private volatile boolean interrupted;
    private final List<ItemScanResult> results = Collections.synchronizedList(new ArrayList<ItemScanResult>());
    // "KIND\tkey" -> {threat type display name, virus name}
    private Map<String, String[]> signatures = new HashMap<>();
    private String dbVersion;
    private Context context;

    public static synchronized ScanEngine getInstance(Context context) {
        if (instance == null) {
            instance = new ScanEngine();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** Loads the stored signatures once; with none stored yet the engine finds nothing. */
    public synchronized void initialize(Context context) {
        // dbVersion stays null until a file loads, so a missing or unreadable file is tried again
        // on the next call.
        if (dbVersion == null) {
            try (InputStream in = context.openFileInput(SIG_FILE)) {
                load(readAll(in));
            } catch (IOException e) {
                Timber.d("Status: no signatures yet");
            }
        }
    }

    public EngineState getState() {
        return state;
    }

    public boolean isIdle() {
        return state == EngineState.STATE_IDLE;
    }

    public void startScanning() {
        state = EngineState.STATE_SCANNING;
    }

    public void resetToIdle() {
        state = EngineState.STATE_IDLE;
    }

    /** Ends the scan: a running scanFiles stops and the engine is idle again. */
    public void stop() {
        interruptScan();
        resetToIdle();
    }

    public void interruptScan() {
        interrupted = true;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public List<ItemScanResult> getResults() {
        return results;
    }

    /** Takes a new signature file; it is kept only if it starts with its VERSION line. */
    public synchronized boolean updateDatabase(InputStream inputStream) {
        EngineState before = state;
        state = EngineState.STATE_UPDATING;
        try {
            // load replaces the map before the write below, so if writing fails the new signatures
            // stay in use in memory, the stored file keeps the old ones, and false is returned.
            byte[] data = readAll(inputStream);
            if (!load(data)) {
                return false;
            }
            try (FileOutputStream out = context.openFileOutput(SIG_FILE, Context.MODE_PRIVATE)) {
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            Timber.e("Error: signature update failed = %s", e.getMessage());
            return false;
        } finally {
            // Restores the state seen on entry, so an update during a scan leaves STATE_SCANNING
            // in place.
            state = before;
        }
    }

    /** Scans on the calling thread; each file gets one result, clean ones included. */
    public void scanFiles(Context context, List<ItemScanFile> files) {
        results.clear();
        // Cleared here, so an interruptScan made before this call does not stop the new scan.
        interrupted = false;
        for (ItemScanFile file : files) {
            if (interrupted) {
                // Results already added stay in the list after an interrupt.
                return;
            }
            if (TextUtils.isEmpty(file.getSha1())) {
                file.setSha1(FileHasher.computeSha1(context, file));
            }
            if (TextUtils.isEmpty(file.getDexSha1())) {
                file.setDexSha1(FileHasher.computeDexSha1(context, file));
            }
            results.add(match(file));
        }
    }

    private ItemScanResult match(ItemScanFile file) {
        String pkgSig = file.getPackageName() + ":" + file.getSigSha1();
        // The first hit wins, so a whitelisted package and signer comes back WHITE even if its
        // hash is also listed.
        String[][] lookups = {{"WHITE", pkgSig}, {"SHA1", file.getSha1()}, {"DEX", file.getDexSha1()},
                {"PKG_SIG", pkgSig}, {"PKG", file.getPackageName()}};
        ItemScanResult.ScanPattern[] patterns = {ItemScanResult.ScanPattern.PATTERN_PKG_SIG,
                ItemScanResult.ScanPattern.PATTERN_SHA1, ItemScanResult.ScanPattern.PATTERN_DEX,
                ItemScanResult.ScanPattern.PATTERN_PKG_SIG, ItemScanResult.ScanPattern.PATTERN_PKG};
        for (int i = 0; i < lookups.length; i++) {
            String[] hit = signatures.get(lookups[i][0] + "\t" + lookups[i][1]);
            if (hit != null) {
                // A whitelist hit is typed WHITE; any other hit takes its type from the line's
                // third field, and every hit takes its name from the fourth.
                ItemScanType type = i == 0 ? ItemScanType.WHITE : ItemScanType.parse(hit[0]);
                return new ItemScanResult(file, type, hit[1], patterns[i], System.currentTimeMillis());
            }
        }
        return new ItemScanResult(file, ItemScanType.CLEAN, null, ItemScanResult.ScanPattern.PATTERN_NONE,
                System.currentTimeMillis());
    }

    private boolean load(byte[] data) {
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
        // A file that does not open with the VERSION line is rejected and the current map is kept.
        if (!lines[0].startsWith("VERSION\t")) {
            return false;
        }
        Map<String, String[]> loaded = new HashMap<>();
        for (String line : lines) {
            String[] f = line.trim().split("\t");
            // Lines with fewer than four tab fields are skipped; a later line with the same kind
            // and key overwrites an earlier one.
            if (f.length >= 4) {
                // SHA1 and DEX keys are stored lowercased, so "SHA1\tAB12\tx\ty" becomes the map
                // key "SHA1\tab12".
                String key = f[0].equals("SHA1") || f[0].equals("DEX") ? f[1].toLowerCase() : f[1];
                loaded.put(f[0] + "\t" + key, new String[]{f[2], f[3]});
            }
        }
        signatures = loaded;
        // "VERSION\t" is eight characters, so "VERSION\t42" gives "42".
        dbVersion = lines[0].substring(8).trim();
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
