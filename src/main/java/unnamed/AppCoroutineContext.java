/*
 * Provides one app-wide coroutine scope whose context pairs the main dispatcher with a single
 * SupervisorJob. It also keeps lazy main, default and IO contexts, which ContextProvider builds
 * around that same job. Cancelling job therefore cancels work started in any of these contexts,
 * while a failing child leaves its siblings running.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class AppCoroutineContext implements CoroutineScope {

    public static final AppCoroutineContext INSTANCE = new AppCoroutineContext();
    /**
     * Declared before the static block, so it is already set when context is built there; the lazy
     * providers read it only later.
     */
    public static final CompletableJob job = SupervisorKt.SupervisorJob((Job) null);
    public static final CoroutineContext context;
    public static final Lazy<CoroutineContext> mainContext;
    public static final Lazy<CoroutineContext> defaultContext;
    public static final Lazy<CoroutineContext> ioContext;

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }

    static {
        // The main dispatcher combined with the shared job.
        context = Dispatchers.getMain().plus(job);
        // the lazy value created here is not kept
        LazyKt.lazy(ContextProvider.third);
        mainContext = LazyKt.lazy(ContextProvider.second);
        defaultContext = LazyKt.lazy(ContextProvider.first);
        ioContext = LazyKt.lazy(ContextProvider.fourth);
    }
}
