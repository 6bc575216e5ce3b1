package unnamed;

import com.google.android.material.datepicker.UtcDates;

/**
 * Process-wide scope owner. Every context it hands out is combined with the single shared job
 * below.
 */
public final class AppCoroutineContext implements ScopeOwner {

    public static final AppCoroutineContext INSTANCE = new AppCoroutineContext();
    /**
     * Declared before the static block, so it is already set when the block and the
     * ContextProvider factories read it.
     */
    public static final SupervisedJob job = UtcDates.齃((JobNode) null, 1);
    public static final TaskContext context;
    public static final LazyValue mainContext;
    public static final LazyValue defaultContext;
    public static final LazyValue ioContext;

    @Override
    public TaskContext getContext() {
        return context;
    }

    static {
        // The base dispatcher set combined with the shared job.
        context = DispatcherSet.BASE.plus(job);
        // the lazy value created here is not kept
        UtcDates.齃(ContextProvider.third);
        // Lazy values whose factories map second to MAIN, first to DEFAULT and fourth to IO.
        mainContext = UtcDates.齃(ContextProvider.second);
        defaultContext = UtcDates.齃(ContextProvider.first);
        ioContext = UtcDates.齃(ContextProvider.fourth);
    }
}
