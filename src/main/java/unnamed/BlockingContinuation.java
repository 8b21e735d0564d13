/*
 * Stores the waiting thread and its ThreadScope. Completion on any other thread unparks the
 * waiter, while completion on the waiter's own thread skips the unpark because that thread cannot
 * be parked while it runs this code.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

/**
 * Continuation that wakes up its waiting thread when it completes.
 */
public final class BlockingContinuation extends AbstractContinuation {
   public final Thread thread;
   public final  ThreadScope completion;

   public BlockingContinuation(ExecutionContext parentContext, Thread thread, ThreadScope completion) {
      super(parentContext, true);
      this.thread = thread;
      this.completion=completion;
   }

   @Override
   public void onCompletion(Object result) {
      Thread currentThread = Thread.currentThread();
      Thread thread = this.thread;
      if (!CoroutineUtils.isSame(currentThread, thread)) {
         // If this runs before the waiter parks, LockSupport keeps the permit, so the later park
         // returns at once.
         LockSupport.unpark(this.thread);
      }

   }
}
