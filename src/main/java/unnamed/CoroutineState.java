/*
 * Suspension frame for CoroutineHelpers.forEachSuspending; it keeps the loop's array, index, count
 * and last result across suspensions.
 */
package unnamed;

public final class CoroutineState extends Continuation2 {

    public Object[] items;

    public int index;

    public int count;

    public Object result;

    public int label;

    @Override // unnamed.Continuation2
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label lets forEachSuspending tell a resumption apart from a
        // fresh call.
        this.label |= Integer.MIN_VALUE;
        return CoroutineHelpers.forEachSuspending(null, this);
    }

    public CoroutineState(ContinuationRef continuationRef) {
        super(continuationRef);
    }
}
