package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class ContentHandlerDelegate implements ResultExporter {
	public ContentSource contentType = null;
	public ResultExporter delegate = null;
	
	public ContentHandlerDelegate(ResultExporter exporter, ContentSource type) {
		contentType = type;
		delegate = exporter;
	}
	
	/**
	 * Without a delegate, returns the source's raw stream.
	 */
	public Object read(ContentSource source) throws IOException {
		if (delegate != null) {
			return delegate.read(source);
		}
		return source.openStream();
	}
	
	/**
	 * Writing needs a delegate; otherwise it throws, naming the content type.
	 */
	public void write(Object result, String mimeType, OutputStream os) throws IOException {
		if (delegate == null) {
			String msg = StringUtils2.create("no DCH for content type ").append(contentType.getType()).toString();
			throw new UnsupportedTypeException(msg);
		}
		
		delegate.write(result, mimeType, os);
	}
}
