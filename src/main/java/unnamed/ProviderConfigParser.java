/*
 * Reads provider entries one per line, each a set of ";"-separated key=value pairs, and adds every
 * complete entry to the registry. Lines starting with "#" are skipped. An entry needs type store
 * or transport (any case) and a non-empty protocol and class; vendor and version are optional.
 * Anything else is logged at CONFIG level as a bad entry.
 */
package unnamed;

import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class ProviderConfigParser implements StreamReader {
	public final ProviderRegistry registry;

	public ProviderConfigParser(final ProviderRegistry registry) {
		this.registry = registry;
	}
	@Override
	public void read(final InputStream in) {
		final ProviderRegistry registry = this.registry;
		if (in == null) {
			return;
		}
		final LineSource lines = new LineSource(in);
		String line;
		while ((line = lines.readLine()) != null) {
			if (line.startsWith("#")) {
				continue;
			}
			/* each entry is a list of key=value pairs separated by ';' */
			final StringTokenizer tokenizer = new StringTokenizer(line, ";");
			ProviderInfo.Kind kind = null;
			String protocol = null;
			String className = null;
			String vendor = null;
			String version = null;
			// A repeated key overwrites the earlier value, so the last one wins.
			while (tokenizer.hasMoreTokens()) {
				final String token = tokenizer.nextToken().trim();
				// Each matched key ends in "=", so this points just past it. Example:
				// "protocol=imap" gives 9, hence "imap".
				final int valueStart = token.indexOf("=") + 1;
				if (token.startsWith("protocol=")) {
					protocol = token.substring(valueStart);
				} else if (token.startsWith("type=")) {
					final String typeName = token.substring(valueStart);
					// Any other type name leaves kind null, which rejects the entry.
					if (typeName.equalsIgnoreCase("store")) {
						kind = ProviderInfo.Kind.STORE;
					} else if (typeName.equalsIgnoreCase("transport")) {
						kind = ProviderInfo.Kind.TRANSPORT;
					}
				} else if (token.startsWith("class=")) {
					className = token.substring(valueStart);
				} else if (token.startsWith("vendor=")) {
					vendor = token.substring(valueStart);
				} else if (token.startsWith("version=")) {
					version = token.substring(valueStart);
				}
			}
			if (kind != null && protocol != null && className != null && protocol.length() > 0 && className.length() > 0) {
				registry.addProvider(new ProviderInfo(kind, protocol, className, vendor, version));
			} else {
				registry.logger.log(Level.CONFIG, "Bad provider entry: {0}", line);
			}
		}
	}
}
