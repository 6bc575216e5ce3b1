/*
 * Supplies the coroutine contexts behind AppCoroutineContext's lazy fields. Each of the four
 * shared instances picks a dispatcher by its index and joins it with the shared job: index 0 gives
 * Default, 1 Main, 2 Unconfined and 3 IO. Each instance builds a new context on every invoke, and
 * the Lazy wrapper keeps only the first one.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Dispatchers;

public final class ContextProvider extends LambdaBase implements Function0<CoroutineContext> {
    public static final ContextProvider first = new ContextProvider(0);
    public static final ContextProvider second = new ContextProvider(1);
    public static final ContextProvider third = new ContextProvider(2);
    public static final ContextProvider fourth = new ContextProvider(3);
    public final int index;

    @Override
    public final CoroutineContext invoke() {
        switch (this.index) {
            case 0:
                return Dispatchers.getDefault().plus(AppCoroutineContext.job);
            case 1:
                return Dispatchers.getMain().plus(AppCoroutineContext.job);
            case 2:
                return Dispatchers.getUnconfined().plus(AppCoroutineContext.job);
            case 3:
                return Dispatchers.getIO().plus(AppCoroutineContext.job);
            default:
                throw null;
        }
    }

    public ContextProvider(int index) {
        // Arity 0 matches Function0, and LambdaBase returns it as the priority.
        super(0);
        this.index = index;
    }
}
