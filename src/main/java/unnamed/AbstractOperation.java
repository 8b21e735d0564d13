/*
 * Abstract base that adds nothing to OperationBase; subclasses inherit its behavior unchanged.
 */
package unnamed;

public abstract class AbstractOperation extends OperationBase {}
