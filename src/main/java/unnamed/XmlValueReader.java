/*
 * Contract for reading one value, as an Object, from an XmlPullParser given a name.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public interface XmlValueReader {
    Object readValue(XmlPullParser parser, String name);
}
