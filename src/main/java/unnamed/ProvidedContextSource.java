/*
 * Supplies a ProvidedContext to callers on request.
 */
package unnamed;

public interface ProvidedContextSource {
    ProvidedContext getContext();
}
