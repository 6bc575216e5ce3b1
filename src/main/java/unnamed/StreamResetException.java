/*
 * An IOException for a reset HTTP/2 stream that keeps the ErrorCode and also puts it in the
 * message.
 */
package unnamed;

import okhttp3.internal.http2.ErrorCode;

import java.io.IOException;

/**
  * Thrown when a stream is reset.
  */
public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
