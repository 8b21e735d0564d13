/*
 * Creates instances by calling a stored reflective Method on a stored receiver, with the target
 * class as its only argument, after checking that the class can be instantiated.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveAllocator extends InstanceAllocator {

    public final Method method;

    public final Object receiver;

    public ReflectiveAllocator(Method method, Object obj) {
        this.method = method;
        this.receiver = obj;
    }

    @Override // unnamed.InstanceAllocator
    public final Object newInstance(Class cls) throws IllegalAccessException, InvocationTargetException {
        // checkInstantiable returns a non-null message for a class that cannot be instantiated;
        // that case ends in an AssertionError and nothing is allocated.
        String strJ = ClassChecks.checkInstantiable(cls);
        if (strJ != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: ".concat(strJ));
        }
        // Reflection failures propagate as IllegalAccessException or InvocationTargetException.
        return this.method.invoke(this.receiver, cls);
    }
}
