/*
 * Callbacks for a scan's lifecycle: start, per-item progress, found, clean, threat, error, and
 * finish.
 */
package unnamed;

public interface ScanItemListener {
    void onClean(ScanItemInfo info);

    void onError(ScanItemInfo info);

    void onFinish();

    void onStart();

    void onProgress(ScanItemInfo info);

    void onFound(ScanItemInfo info);

    void onThreat(ScanItemInfo info);
}
