/*
 * Singleton dispatcher that ignores the given context and passes every block to the default
 * SchedulerDispatcher's scheduler together with DispatcherImpl.queue.
 */
package unnamed;

public final class BackgroundDispatcher extends DispatcherBase {
    
    public static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher();
    
    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        SchedulerDispatcher.DEFAULT.scheduler
                .dispatch(block, DispatcherImpl.queue);
    }
}
