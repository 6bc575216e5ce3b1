/*
 * Mutable key and value strings; the constructor leaves both null.
 */
package unnamed;

public final class StringPair {
    public String key;
    public String value;

    public StringPair(Source source) {
    }
}
