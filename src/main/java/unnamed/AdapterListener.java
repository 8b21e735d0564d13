/*
 * Listener that ScanResultFragment hands to ScanResultAdapter; the adapter only keeps it.
 */
package unnamed;

public interface AdapterListener {
}
