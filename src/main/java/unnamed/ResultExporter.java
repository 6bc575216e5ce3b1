/*
 * Contract for reading an object from a DataSource and writing one, with a time string, to a
 * stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;

public interface ResultExporter {
	Object read(DataSource src) throws IOException;

	void write(Object data, String timeStr, OutputStream out) throws IOException;
}
