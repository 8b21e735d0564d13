/*
 * Declares a CopyOnWriteArrayList subtype that adds no members.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ConcurrentObserverList extends CopyOnWriteArrayList {

}
