/*
 * Declares one method that reports an element count.
 */
package unnamed;

public interface Sizable {
    int size();
}
