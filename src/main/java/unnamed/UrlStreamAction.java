package unnamed;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

/**
 * Opens the stream when run. The caller owns the returned InputStream and must close it.
 */
public final class UrlStreamAction extends Object implements PrivilegedExceptionAction {

    public final URL url;

    public UrlStreamAction(URL url) {
        super();
        this.url = url;
    }

    @Override
    public Object run() throws IOException {
        return this.url.openStream();
    }
}
