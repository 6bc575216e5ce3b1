package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * This class provides a DataSource implementation
 * that wraps an DataHandler.
 *
 */

public class HandlerDataSource implements DataSource {

    // The DataHandler being wrapped.
    public DataHandler dataHandler = null;


    /**
     * Create a HandlerDataSource to wrap the object referenced
     * by an DataHandler.
     *
     * @param dh	The DataHandler
     */
    public HandlerDataSource(DataHandler dh) {
        dataHandler = dh;
    }

    /**
     * Return an InputStream for the wrapped object.
     * Reads from the handler's data source if it has one; otherwise the
     * content handler writes the object into a pipe on a separate thread.
     *
     * @return	the InputStream
     */
    @Override
    public InputStream
    getInputStream() throws IOException {
        DataHandler handler = dataHandler;
        DataSource source = handler.dataSource;
        InputStream stream;
        // A handler with its own data source is streamed straight from it, and no thread is
        // created.
        if (source != null) {
            stream = source.getInputStream();
        } else {
            DataContentHandler contentHandler = handler.getDataContentHandler();
            if (contentHandler == null) {
                throw new UnsupportedMimeTypeException(StringUtils2.of("no DCH for MIME type ").append(handler.getMimeType()).toString());
            }
            // Rejected here so the caller gets the error at once, rather than the writer thread
            // hitting it later.
            if (contentHandler instanceof ObjectContentHandler && ((ObjectContentHandler) contentHandler).delegate == null) {
                throw new UnsupportedMimeTypeException(StringUtils2.of("no object DCH for MIME type ").append(handler.getMimeType()).toString());
            }
            // A piped stream must be read and written on different threads. Writing here before
            // returning could block forever once the pipe's buffer fills. The pipe is connected
            // before the writer starts, so the writer always has somewhere to write.
            PipedOutputStream pipeOut = new PipedOutputStream();
            PipedInputStream pipeIn = new PipedInputStream(pipeOut);
            new Thread(new PipedWriteTask(handler, contentHandler, pipeOut), "DataHandler.getInputStream").start();
            stream = pipeIn;
        }
        return stream;
    }

    /**
     * Return the content type (MIME type) of the data
     * in the wrapped DataHandler.
     */
    @Override
    public String
    getContentType() {
        return dataHandler.getContentType();
    }

    /**
     * Return the name of the wrapped DataHandler.
     */
    @Override
    public String
    getName() {
        return dataHandler.getName();
    }
}
