/*
 * Wraps JobSupport's onAwaitInternalRegFunc as a three-argument function reference, shared through
 * the ON_AWAIT_REG_INSTANCE singleton. invoke casts the receiver to JobSupport and accepts only a
 * null param. A completed job's result goes to the select at once; otherwise it reads the job state
 * repeatedly until G accepts an incomplete one, and registers an AwaitCompletionHandler for the
 * select on the job.
 */
package unnamed;

public final class OnAwaitRegFunction extends FunctionReferenceImpl implements RegistrationFunction {
   public static final OnAwaitRegFunction ON_AWAIT_REG_INSTANCE = new OnAwaitRegFunction(3, JobSupport.class, "onAwaitInternalRegFunc", "onAwaitInternalRegFunc(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0);

   @Override
   public final Object invoke(Object receiver, Object param, SelectTarget select) {
      JobSupport job = (JobSupport)receiver;
      // Any non-null param is rejected with ClassCastException.
      if (param != null) {
         throw new ClassCastException();
      } else {
         int counter = JobSupport.c;
         Object state;

         // Retry until the job's incomplete state can be moved into the started state.
         do {
            state = job.t();
            if (!(state instanceof IncompleteState)) {
               // A completed job hands its result, or its failure, to the select at once.
               select.selectInRegistrationPhase(state instanceof CompletedExceptionally ? state : JobSupportKt.unboxState(state));
               return Unit.INSTANCE;
            }
         } while(job.G(state) < 0);

         select.disposeOnCompletion(job.invokeOnCompletion(false, true, new AwaitCompletionHandler(job, select)));
         return Unit.INSTANCE;
      }
   }

   public OnAwaitRegFunction(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }
}
