/*
 * Supplies a ProvidedContext to callers on request.
 */
package unnamed;

public interface ContextProvider2 {
    ProvidedContext getContext();
}
