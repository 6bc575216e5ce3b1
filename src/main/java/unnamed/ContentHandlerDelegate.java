/*
 * Forwards reads and writes to an optional ResultExporter. Without one, read returns the source's
 * raw input stream and write throws UnsupportedDataTypeException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.activation.UnsupportedDataTypeException;

public class ContentHandlerDelegate implements ResultExporter {
	public DataSource contentType = null;
	public ResultExporter delegate = null;
	
	public ContentHandlerDelegate(ResultExporter exporter, DataSource type) {
		contentType = type;
		delegate = exporter;
	}
	
	public Object read(DataSource source) throws IOException {
		if (delegate != null) {
			return delegate.read(source);
		}
		return source.getInputStream();
	}
	
	public void write(Object result, String mimeType, OutputStream os) throws IOException {
		if (delegate == null) {
			// contentType is used only to name the type in this message.
			String msg = StringUtils2.create("no DCH for content type ").append(contentType.getContentType()).toString();
			throw new UnsupportedDataTypeException(msg);
		}
		
		delegate.write(result, mimeType, os);
	}
}
