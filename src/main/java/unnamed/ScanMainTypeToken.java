/*
 * Fixes TypeToken's type argument to ItemScanSummary, the stored scan summary; ScanMainFragment reads its getType().
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.ralsavo.sd3prj.security.item.ItemScanSummary;

public final class ScanMainTypeToken extends TypeToken<ItemScanSummary> {

    public ScanMainTypeToken() {
    }

}
