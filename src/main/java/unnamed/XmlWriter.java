package unnamed;

import org.xmlpull.v1.XmlSerializer;

/** Writes a value to an XML serializer. */
public interface XmlWriter
{
	/**
	 * @param data Data to write.
	 * @param id Identifier under which to store {@code data}.
	 * @param s The serializer.
	 */
	void serialize (final Object data, final String id, final XmlSerializer s);
}
