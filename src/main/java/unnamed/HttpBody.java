/*
 * Abstract request body that reports its media type and length and writes its bytes to an okio
 * BufferedSink.
 */
package unnamed;

import okhttp3.MediaType;

import okio.BufferedSink;

public abstract class HttpBody {

    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract void writeTo(BufferedSink sink);

}
