/*
 * OkHttp request body that streams a file's bytes under a given media type.
 */
package unnamed;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody extends RequestBody {

    public final MediaType mediaType;
    public final File file;
    
    public FileRequestBody(MediaType mediaType, File file) {
        this.mediaType = mediaType;
        this.file = file;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // Read from the file at each call, so it reflects the file's size at that moment.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            sink.writeAll(source);
        } finally {
            // Runs on success or failure, so the file source is closed even when writing throws.
            Util.closeQuietly(source);
        }
    }
}
