/*
 * Exposes a request context and receives an untyped result.
 */
package unnamed;

public interface ResultCallback<T> {
    ElementContext getRequest();
    void onResult(Object result);
}
