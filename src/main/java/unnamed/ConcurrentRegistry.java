/*
 * Single process-wide registry whose entries live in a ConcurrentHashMap for access from several
 * threads, plus a shared EMPTY_KEY constant.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentRegistry {
    
    public static final ConcurrentRegistry INSTANCE = new ConcurrentRegistry();

    public static final RegistryKey EMPTY_KEY = new RegistryKey("", 0);

    public final ConcurrentHashMap entries;

    public ConcurrentRegistry() {
        this.entries = new ConcurrentHashMap();
    }

}
