package com.ralsavo.sd3prj.security.device;

/**
 * Generic call-out handed to a task; the arguments and the result depend on each implementer.
 */
public interface Invoker {

    Object invoke(Object... args);
}
