package unnamed;

import okio.BufferedSink;

public abstract class HttpBody {

    public abstract fjx contentType();

    public abstract long contentLength();

    /**
     * The signature declares no exceptions, so implementations cannot throw checked ones here.
     */
    public abstract void writeTo(BufferedSink sink);

}
