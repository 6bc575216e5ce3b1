package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class HandledFailure
{
    /**
     * Holds 0 or 1, never a boolean, because AtomicIntegerFieldUpdater needs a volatile int field
     * that it can compare-and-set.
     */
    public volatile int _handled;
    public static final AtomicIntegerFieldUpdater HANDLED_UPDATER =
        AtomicIntegerFieldUpdater.newUpdater(HandledFailure.class,"_handled");

    public final Throwable exception;

    /**
     * @param exception the exception that cause the failure
     * @param handled whether the failure has been handled
     */
    public HandledFailure(Throwable exception, boolean handled)
    {
        this.exception = exception;
        this._handled=handled?1:0;
    }

    /**
     * Same as the two-argument constructor; when bit 2 of {@code mask} is set,
     * {@code handled} is ignored and treated as {@code false}.
     */
    public HandledFailure(Throwable exception, boolean handled, int mask)
    {
        // Only the value 2 is tested. With a mask of 3 or 2, handled ends up false; with a mask of
        // 1 or 0, the argument is kept.
        boolean handledOrDefault = (mask & 2) != 0 ? false : handled;
        this.exception = exception;
        this._handled=handledOrDefault?1:0;
    }

    @Override
    public String toString()
    {
        // Shows only the exception, not whether the failure was handled.
        return getClass().getSimpleName() + "[" + exception + "]";
    }

    /** @return true if the failure has been handled. */
    public final boolean isHandled()
    {
        return _handled != 0;
    }
}
