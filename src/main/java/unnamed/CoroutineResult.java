/*
 * Continuation frame for Suspensions.awaitResult; resuming stores the incoming value and re-enters
 * awaitResult with the label's sign bit set.
 */
package unnamed;

public final class CoroutineResult extends Continuation2 {

    public Object result;

    public int label;

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return Suspensions.awaitResult(null, this);
    }

    public CoroutineResult(ContinuationRef continuationRef) {
        super(continuationRef);
    }
}
