/*
 * Represents a pending send of one value on a channel, paired with the suspended sender's
 * continuation. createRequest tries to resume the sender with KotlinUnit and returns the shared
 * resume token on success, or null when tryResume returns null. execute then completes the resume
 * with that token. deliver makes the sender fail with the channel's close cause, or with an
 * AppStateException when the channel closed without one.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public final class SendElement extends BaseRequest {

    public SendElement (Object value, CancellableContinuation<? super KotlinUnit> sendChannel) {
        this.value = value;
        this.sendChannel = (CancellableContinuation<KotlinUnit>) sendChannel;
    }

    @ Override public String toString() {
        return StringUtils2.newBuilder ("SendElement@" ).append (UtcDates.鱒 (this)).append ('(' ).append (value).append (')' ).toString();
    }

    @ Override public Object getResult() {
        return value;
    }

    @ Override public void execute() {
        sendChannel.completeResumeToken (ResumeTokens.resumeToken);
    }

    @ Override public Symbol createRequest (Transformer.Selection selection) {
        CancellableContinuation<KotlinUnit> continuation = sendChannel;
        KotlinUnit unit = KotlinUnit.INSTANCE;
        if (selection != null) {
            throw null;
        }
        Object token = continuation.tryResume (unit, null);
        if (token != null) {
            // With assertions enabled, any non-null token must be the shared resumeToken.
            if (DebugFlags.ASSERTIONS_ENABLED && (token == ResumeTokens.resumeToken) ^ true) {
                throw new AssertionError();
            }
            if (selection != null) {
                throw null;
            }
            return ResumeTokens.resumeToken;
        }
        return null;
    }

    @ Override public void deliver (ClosedChannel<?> closed) {
        ResultCallback callback = sendChannel;
        Throwable cause = closed.cause;
        if (cause == null) {
            cause = new AppStateException("Channel was closed" );
        }
        callback.onResult (new Result.Failure (cause));
    }

    public final Object value;

    public final CancellableContinuation<KotlinUnit> sendChannel;
}
