package unnamed;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import okio.BufferedSink;

/**
 * Sends length bytes of content starting at offset. The array is held by reference, so changes
 * made before writeTo are sent.
 */
public class ByteArrayRequestBody extends RequestBody {

    /**
     * The content.
     */
    public final byte[] content;
    /**
     * The length.
     */
    public final int length;
    /**
     * The content type.
     */
    public final MediaType contentType;

    /**
     * The offset.
     */
    public final int offset;

    /**
     * Constructs a request body.
     * @param mt
     *            the media type.
     * @param len
     *            the length.
     * @param content
     *            the content.
     * @param off
     *            the content's offset.
     */
    public ByteArrayRequestBody(final MediaType mt, final int len, byte[] content, int off) {
      super();
      this.contentType = mt;
      this.length = len;
      this.content = content;
      this.offset = off;
    }


    @Override
    public MediaType contentType() {
      return this.contentType;
    }


    @Override
    public long contentLength() {
      // Reports length rather than content.length, so offset plus length must lie within the
      // array.
      return this.length;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      sink.write(this.content, this.offset, this.length);
    }
  }
