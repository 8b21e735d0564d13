/*
 * Coordinates scans. Construction loads or creates a persistent device id and obtains the
 * process-wide ScanCache. scanItem and scanList hand the real work to coroutine blocks on the
 * background dispatcher. scanList runs only when the previous result count matches or a rescan is
 * forced, and it saves the cache to preferences before each run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public final class ScanManager {

    public static volatile ScanManager instance;

    public static final ModeMarker MODE_MARKER = new ModeMarker(12);

    /**
     * Set by callers to bypass the count check in scanList once; scanList clears it.
     */
    public volatile boolean forceRescan;

    /**
     * Size of the list passed to the last scanList run; it is compared with results.size() to
     * decide whether to run again.
     */
    public int lastCount;

    public final DeviceIdentity deviceId;

    public final ScanCache scanCache;

    public final ArrayList results;

    public ScanManager(Context context) {
        String strUUID;
        // The device id is created only once: a random UUID with its dashes removed is encoded via
        // HashUtils and saved under "DeviceSSN", and later constructions reuse the stored value.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Lionic", 0);
        String string = sharedPreferences.getString("DeviceSSN", null);
        if (TextUtils.isEmpty(string)) {
            strUUID = UUID.randomUUID().toString();
            strUUID.getClass();
            byte[] bytes = StringExt.replaceAll(strUUID, "-", "").getBytes(CharsetHolder.DEFAULT);
            bytes.getClass();
            strUUID = HashUtils.encode(bytes);
            sharedPreferences.edit().putString("DeviceSSN", strUUID).apply();
        } else {
            strUUID = string;
        }
        this.deviceId = new DeviceIdentity(Objects.requireNonNull(strUUID));
        // Double-checked locking, so concurrent constructors share one ScanCache and only one
        // thread builds it.
        LockObject lock = ScanCache.LOCK;
        ScanCache cache = ScanCache.instance;
        if (cache == null) {
            synchronized (lock) {
                cache = ScanCache.instance;
                if (cache == null) {
                    cache = new ScanCache(context);
                    ScanCache.instance = cache;
                }
            }
        }
        this.scanCache = cache;
        this.results = new ArrayList<>();
    }

    /**
     * Runs ScanItemBlock on the background dispatcher and returns its result, or the
     * coroutine-suspended marker.
     */
    public final Object scanItem(Context context, Object item, Continuation2 continuation2) {
        return CoroutineBuilders.runWithContext(DispatcherHolder.background, new ScanItemBlock(item, this, context, null), continuation2);
    }

    public final Object scanList(ArrayList arrayList, Invokable callback, ScanContinuation continuation) {
        Unit unit = Unit.INSTANCE;
        // The scan is skipped unless results has reached lastCount or forceRescan is set. Example:
        // lastCount 5 and 3 results means the scan returns Unit at once; the first call has 0 and
        // 0, so it proceeds.
        if (this.results.size() != this.lastCount && !this.forceRescan) {
            return unit;
        }
        this.forceRescan = false;
        this.lastCount = arrayList.size();
        this.results.clear();
        ScanCache cache = this.scanCache;
        // When the cache is enabled, its entries are written as JSON under "ScanCache" before the
        // new scan starts.
        if (cache.enabled) {
            String strF = new com.google.gson.Gson().toJson((ScanEntryMap) cache.entries);
            if (!TextUtils.isEmpty(strF)) {
                ((SharedPreferences) cache.preferences).edit().putString("ScanCache", strF).apply();
            }
        }
        Object objR = CoroutineBuilders.runWithContext(DispatcherHolder.background, new ScanListBlock(this, arrayList, callback, null), continuation);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Any non-suspended result is reduced to Unit; only COROUTINE_SUSPENDED is passed back so
        // the caller can suspend.
        if (objR != coroutineSingletons) {
            objR = unit;
        }
        if (objR == coroutineSingletons) {
            return objR;
        }
        return unit;
    }
}
