package unnamed;

/**
 * The parsing settings of a CsvReader and its state between physical lines: the text of a quoted
 * field that runs on to the next line, and whether the last character read was inside a field.
 */
public final class CsvLineParser {
    public final char separatorChar;
    public final char quoteChar;
    public final char escapeChar;
    public final boolean strictQuotes;
    public final boolean ignoreLeadingWhiteSpace;

    public String pendingText;
    public boolean inField;

    public CsvLineParser(char separatorChar, char quoteChar, char escapeChar, boolean strictQuotes,
                         boolean ignoreLeadingWhiteSpace) {
        this.separatorChar = separatorChar;
        this.quoteChar = quoteChar;
        this.escapeChar = escapeChar;
        this.strictQuotes = strictQuotes;
        this.ignoreLeadingWhiteSpace = ignoreLeadingWhiteSpace;
    }
}
