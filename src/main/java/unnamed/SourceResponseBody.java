/*
 * A response body whose type, length and source are fixed at construction. Each accessor returns
 * its stored field, so every call to source hands out the same BufferedSource, and reading from it
 * consumes shared state.
 */
package unnamed;

import okhttp3.MediaType;

import okio.BufferedSource;

public class SourceResponseBody extends ResponseBody {

    public final MediaType contentTypeValue;
    public final long contentLengthValue;
    public final BufferedSource sourceValue;

    public SourceResponseBody(
            MediaType contentTypeValue,
            long contentLengthValue,
            BufferedSource sourceValue) {
        this.contentTypeValue = contentTypeValue;
        this.contentLengthValue = contentLengthValue;
        this.sourceValue = sourceValue;
    }

    @Override
    public MediaType contentType() {
        return contentTypeValue;
    }

    @Override
    public long contentLength() {
        return contentLengthValue;
    }

    @Override
    public BufferedSource source() {
        return sourceValue;
    }
}
