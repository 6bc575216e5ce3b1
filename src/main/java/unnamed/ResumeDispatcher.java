/*
 * Passes each result and the callback to UtcDates.齃, then hands what that returns to the
 * callback's onResult under the callback's ElementContext.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public final class ResumeDispatcher<T> extends CallbackScope<T> {

    public ResumeDispatcher(ElementContext context, ResultCallback<? super T> callback) {
        super(context, callback);
    }

    @Override
    public void resumeWith(Object result) {
        final Object result2 = UtcDates.齃(result, callback);
        final ElementContext context = callback.getRequest();
        // Install the callback's thread context while it runs, then restore the previous one
        final Object middler = ThreadContextHelper.updateThreadContext(context, (Object)null);
        try {
            callback.onResult(result2);
        } finally {
            // Runs even if onResult throws, so the thread never keeps the callback's context.
            ThreadContextHelper.restoreThreadContext(context, middler);
        }
    }
}
