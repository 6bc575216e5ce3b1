/*
 * Base for coroutines restricted to the empty context: the constructor rejects a non-null
 * completion with any other context, and getRequest always returns EmptyContext.INSTANCE.
 */
package unnamed;

public abstract class RestrictedSuspendCoroutine extends BaseResultCallback {
    public RestrictedSuspendCoroutine(ResultCallback<Object> completion) {
        super(completion);
        if (completion != null) {
            if (!(completion.getRequest() == EmptyContext.INSTANCE)) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
            }
        }
    }
    
    @Override
    public ElementContext getRequest() {
        return EmptyContext.INSTANCE;
    }
}
