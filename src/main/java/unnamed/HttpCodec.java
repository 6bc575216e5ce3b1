/*
 * Contract with separate steps for a request body sink, writing request headers, finishing the
 * request, reading a response body, and releasing or cancelling.
 */
package unnamed;

import java.io.IOException;

import okio.Sink;

public interface HttpCodec
{
    Sink newRequestSink(Request request, long contentLength);

    void writeRequestHeaders(Request request) throws IOException;

    void finishRequest();

    ResponseBody readResponse(Exchange response);

    Exchange.RequestBody createRequestBody(boolean chunked);

    void releaseConnection();

    void cancel();
}
