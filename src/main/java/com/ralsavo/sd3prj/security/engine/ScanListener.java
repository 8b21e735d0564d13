package com.ralsavo.sd3prj.security.engine;

import com.ralsavo.sd3prj.security.item.ItemScanFile;

/**
 * Callback for ScanTask; onProgress is called on the UI thread.
 */
public abstract class ScanListener
{
    public enum ScanState
    {
        STATE_PARSING,
        STATE_SCANNING,
        STATE_FINISH,
        STATE_CANCEL
    }

    /**
     * Report scanning progress to listener
     * @param index scanning index
     * @param amount amount of file.
     * @param scanFile content
     * @param state state.
     */
    public abstract void onProgress(int index, int amount, ItemScanFile scanFile, ScanState state);
}
