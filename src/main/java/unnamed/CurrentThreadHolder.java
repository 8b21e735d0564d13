/*
 * Gives each thread one ThreadScope, created lazily on first request and reused afterwards.
 */
package unnamed;

public abstract class CurrentThreadHolder {
    public static final ThreadLocal currentHolder = new ThreadLocal<ThreadScope>();

    public static ThreadScope getCurrent() {
        ThreadLocal threadLocal = currentHolder;
        ThreadScope threadScope = (ThreadScope) threadLocal.get();
        if (threadScope != null) {
            return threadScope;
        }
        // Nothing is stored for this thread yet, so the current thread is wrapped and kept so
        // later calls return the same object.
        ThreadWrapper threadWrapper = new ThreadWrapper(Thread.currentThread());
        threadLocal.set(threadWrapper);
        return threadWrapper;
    }
}
