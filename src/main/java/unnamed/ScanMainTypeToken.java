/*
 * Fixes TypeCapture's type argument to ScanResult; ScanMainFragment reads its getType().
 */
package unnamed;

public final class ScanMainTypeToken extends TypeCapture<ScanResult> {

    public ScanMainTypeToken() {
    }

}
