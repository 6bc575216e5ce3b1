/*
 * Error with a message plus an optional source string and character position, which toString
 * appends, the position only when the source is also set. For message m, source "ab" and position
 * 1 the result is m followed by " in string ``ab'' at position 1".
 */
package unnamed;

public class StringParseException extends LabeledItem {

    public String sourceText = null;
    public int position = -1;

    public StringParseException(String s, String p, int i) {
        super(s);
        sourceText = p;
        position = i;
    }

    public StringParseException(String s, String p) {
        super(s);
        sourceText = p;
    }

    public StringParseException(String s) {
        super(s);
    }

    @Override
    public String toString() {
        String s = super.toString();
        if (sourceText == null) {
            return s;
        }
        s = StringUtils2.appendAll(StringUtils2.newBuilder(s, " in string ``"), sourceText, "''");
        // The two- and one-argument constructors leave the default -1, so no position is appended.
        if (position < 0) {
            return s;
        }
        return StringUtils2.newBuilder(s, " at position ").append(position).toString();
    }
}
