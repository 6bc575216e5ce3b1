/*
 * Contract for code that consumes an InputStream and may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public
interface StreamReader {

	public void read(final InputStream in) throws IOException;

}
