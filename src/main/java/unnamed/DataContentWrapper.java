/*
 * Pairs a fixed object and MIME type with an optional delegate exporter. read returns the stored
 * object whatever data source is passed. write forwards everything to the delegate when one is
 * set; otherwise it writes byte arrays as they are and strings through a character writer, and
 * throws for any other type.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.activation.DataSource;
import javax.activation.UnsupportedDataTypeException;

public class DataContentWrapper implements ResultExporter {
    public DataContentWrapper(final ResultExporter delegate,
                              final Object object,
                              final String mimeType) {
        this.data = object;
        this.mimeType = mimeType;
        this.delegate = delegate;
    }

    public String mimeType;
    public Object data;
    public ResultExporter delegate = null;

    @Override
    public Object read(final DataSource dataSource) {
        return data;
    }

    @Override
    public void write(final Object data, final String mime, final OutputStream out) throws IOException {
        if (delegate != null) {
            delegate.write(data, mime, out);
        } else {
            if (data instanceof byte[]) {
                out.write((byte[]) data);
            } else if (data instanceof String) {
                // Uses the platform default charset; the writer is flushed but not closed, so the
                // caller's stream stays open.
                final OutputStreamWriter w = new OutputStreamWriter(out);
                w.write((String) data);
                w.flush();
            } else {
                // The message reports the stored mimeType field, not the mime argument passed to
                // write.
                throw new UnsupportedDataTypeException("no object DCH for MIME type " +
                        mimeType);
            }
        }
    }
}
