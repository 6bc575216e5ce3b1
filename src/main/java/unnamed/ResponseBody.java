/*
 * Abstract HTTP response body that exposes a media type, a length and an okio source; close passes
 * whatever source() returns to Util.closeQuietly.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.internal.Util;

import java.io.Closeable;

import okio.BufferedSource;

public abstract class ResponseBody implements Closeable {

    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();

    /**
     * Closes {@link #source} quietly.
     */
    @Override
    public void close() {
        Util.closeQuietly(source());
    }

}
