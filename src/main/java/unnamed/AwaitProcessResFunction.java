/*
 * Singleton function reference for onAwaitInternalProcessResFunc on ProcessRes, with arity 3.
 * invoke casts its first argument to ProcessRes, which throws ClassCastException for other types,
 * null-checks it through getClass, and returns the continuation unchanged.
 */
package unnamed;

public final class AwaitProcessResFunction extends FunctionRefBase implements ThreeArgFunction {

    public AwaitProcessResFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    public static final AwaitProcessResFunction INSTANCE = new AwaitProcessResFunction(3, ProcessRes.class, "onAwaitInternalProcessResFunc", "onAwaitInternalProcessResFunc(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", 0);

    @Override
    public Object invoke(Object object, Object object1, ContinuationHandle continuation) {
        ProcessRes processRes = (ProcessRes) object;
        int code = ProcessRes.code;
        processRes.getClass();
        return continuation;
    }
}
