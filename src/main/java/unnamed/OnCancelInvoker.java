/*
 * Wraps a cancellation handler so that it runs at most once, however many times or from however
 * many threads invoke is called. The Object overload casts its argument to Throwable and returns
 * KotlinUnit.INSTANCE.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnCancelInvoker extends AbstractHolder<ChainContext>
{
    /**
     * The updater works on the volatile int field named "_invoked"; the name must match that field
     * and it must stay volatile.
     */
    public final static AtomicIntegerFieldUpdater INVOKED_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(OnCancelInvoker.class, "_invoked");
    public final Function1<Throwable, KotlinUnit> handler;
    public volatile int _invoked;

    public OnCancelInvoker(ChainContext chainContext, Function1<? super Throwable, KotlinUnit> converter)
    {
        super(chainContext);
        handler = (Function1<Throwable, KotlinUnit>) converter;
        _invoked = 0;
    }

    @Override
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("InvokeOnCancelling[");
        stringbuilder.append(OnCancelInvoker.class.getSimpleName());
        stringbuilder.append('@');
        stringbuilder.append(UtcDates.鱒(this));
        stringbuilder.append(']');
        return stringbuilder.toString();
    }

    @Override
    public Object invoke(Object obj)
    {
        invoke((Throwable)obj);
        return KotlinUnit.INSTANCE;
    }

    @Override
    public void invoke(Throwable throwable)
    {
        // Only the caller whose compare-and-set changes 0 to 1 runs the handler; every later call
        // finds 1 and does nothing.
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1))
            handler.apply(throwable);
    }
}
