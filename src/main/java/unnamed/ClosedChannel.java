/*
 * A closed-channel node that carries an optional close cause. attach and createRequest return the
 * shared resume token at once. getState and getResult return the node itself. getCloseCause
 * substitutes an EmptyResultException when no cause was given.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public final class ClosedChannel<E> extends BaseRequest implements ReceiveTarget<E> {
    public final Throwable cause;

    public ClosedChannel(Throwable th) {
        super();
        this.cause = th;
    }

    @Override
    public void deliver(ClosedChannel<?> closed) {
        // When DebugConfig.assertionsEnabled is set, any call throws AssertionError; otherwise the
        // call returns without doing anything.
        if (!DebugConfig.assertionsEnabled) {
            return;
        }
        throw new AssertionError();
    }

    @Override
    public MarkerToken attach(E e, LinkedNode.PrepareStep op) {
        MarkerToken token = ResumeTokens.resumeToken;
        // op must be null; a non-null PrepareStep throws NullPointerException instead of being
        // used.
        if (op != null) {
            throw new NullPointerException();
        }
        return token;
    }

    public final Throwable getCloseCause() {
        Throwable th = this.cause;
        // When cause is null, a new exception is built on each call, so two calls return different
        // instances.
        return th != null ? th : new EmptyResultException("Channel was closed");
    }

    @Override
    public MarkerToken createRequest(LinkedNode.PrepareStep op) {
        MarkerToken token = ResumeTokens.resumeToken;
        if (op != null) {
            throw new NullPointerException();
        }
        return token;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Closed@");
        stringBuilder.append(UtcDates.鱒(this));
        stringBuilder.append('[');
        stringBuilder.append(this.cause);
        stringBuilder.append(']');
        return stringBuilder.toString();
    }

    @Override
    public void execute() {
    }

    @Override
    public Object getState() {
        return this;
    }

    @Override
    public void detach(E e) {
    }

    @Override
    public Object getResult() {
        return this;
    }
}
