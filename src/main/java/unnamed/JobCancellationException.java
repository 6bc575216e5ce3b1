/*
 * Records the cancelled Job on the exception, and the coroutine DEBUG flag controls whether stack
 * traces are captured and copies are made. equals compares message, job and cause, and hashCode
 * combines the same three, so the two stay consistent. A message of "x" and job j with no cause
 * hashes to ("x".hashCode()*31 + j.hashCode())*31 + 0.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CopyableThrowable;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.Job;

import java.util.concurrent.CancellationException;

/**
 * Cancellation exception that records the job that was cancelled.
 */
public final class JobCancellationException extends CancellationException implements CopyableThrowable {
    public final Job job;
    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        if (cause != null) {initCause(cause);}
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof JobCancellationException)) return false;
        return Intrinsics.areEqual(((JobCancellationException) other).getMessage(), this.getMessage()) && Intrinsics.areEqual(((JobCancellationException) other).job, this.job) && Intrinsics.areEqual(((JobCancellationException) other).getCause(), this.getCause());
    }

    @Override
    public Throwable fillInStackTrace() {
        // Outside debug mode no stack trace is captured, which keeps creating the exception cheap.
        return DebugKt.getDEBUG() ? super.fillInStackTrace() : this;
    }

    @Override
    public int hashCode() {
        String message = this.getMessage();
        if (message == null) {
            // hashCode throws NullPointerException for an exception built with a null message.
            Intrinsics.throwNpe();
            throw null;
        }
        return ((message.hashCode() * 31 + this.job.hashCode()) * 31) + (this.getCause() != null ? this.getCause().hashCode() : 0);
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + this.job;
    }

    @Override
    public Throwable createCopy() {
        // Returning null declines to make a copy. In debug mode the copy takes this exception as
        // its cause, so the original trace is kept.
        if (!DebugKt.getDEBUG()) {
            return null;
        }
        String message = this.getMessage();
        if (message == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return new JobCancellationException(message, this, this.job);
    }

}
