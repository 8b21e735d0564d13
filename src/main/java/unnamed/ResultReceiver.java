/*
 * Single-method callback that accepts a result of any type.
 */
package unnamed;

public interface ResultReceiver {
    void setResult(Object result);
}
