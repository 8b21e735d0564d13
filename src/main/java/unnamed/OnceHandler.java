/*
 * Completion handler that runs its wrapped Invokable at most once. A compare-and-swap on a
 * volatile int, reached by field offset through Unsafe, lets repeated or concurrent completions
 * race without calling the handler twice.
 */
package unnamed;

public final class OnceHandler extends CompletionNode {

    public static final long INVOKED_OFFSET;

    // Accessed through Unsafe by name; set once when the handler has run.
    private volatile int _invoked;

    public final Invokable handler;

    static {
        try {
            // The field offset is looked up once when the class loads; a failure is rethrown
            // unchecked.
            INVOKED_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(OnceHandler.class.getDeclaredField("_invoked"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public OnceHandler(Invokable invokable) {
        this.handler = invokable;
    }

    @Override // unnamed.Invokable
    public final Object invoke(Object obj) {
        handle((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override // unnamed.CompletionNode
    public final void handle(Throwable th) {
        // Only the caller that moves _invoked from 0 to 1 runs the handler; every later call does
        // nothing.
        if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, INVOKED_OFFSET, 0, 1)) {
            this.handler.invoke(th);
        }
    }

    /**
     * Rethrows any Throwable without declaring it, since the generic cast is erased at runtime.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
