/*
 * Reads delimited records from a character stream one at a time, letting a quoted field continue
 * over several physical lines. readNext takes lines from getNextLine, splits each with
 * parser_parseLineMulti, and keeps reading while the shared CsvLineParser still holds pendingText,
 * appending each line's tokens to one array. The parser object carries pendingText and inField
 * from one line to the next, so lines have to pass through it in order; nothing here synchronizes
 * that state.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * A very simple CSV reader.
 */
public class CsvReader implements Closeable{
    /**
     * close() closes this wrapper, which in turn closes the Reader given to the constructor.
     */
    public BufferedReader reader;

    /**
     * Becomes false when readLine returns null and then stays false, so getNextLine returns null
     * for every later call.
     */
    public boolean hasMore = true;
    /**
     * The constructor sets 0, and lines are skipped only once, on the first getNextLine call, so a
     * new value must be set before the first readNext to have any effect.
     */
    public int linesToSkip;
    public boolean headerSkipped;

    public CsvLineParser parser;
    public CsvReader(Reader reader, char separator) {

        this.reader = new BufferedReader(reader);
        this.parser = new CsvLineParser(separator, '"','\\',false,true); //不考慮strict
        this.linesToSkip = 0;
    }

    /**
     * Reads the next line from the buffer and converts to a string array.
     *
     * @return a string array with each comma-separated element as a separate
     * entry.
     *
     * @throws IOException if bad things happen during the read
     */
    public String[] readNext() {
        try {
            String[] result = null;
            do {
                String nextLine = getNextLine();
                if (!hasMore) {
                    // At end of input the tokens gathered so far are returned, or null if nothing
                    // was read, and any pendingText stays in the parser.
                    return result; // should throw if still holding quotes??
                }
                // Example with ',' as separator and '"' as quote: the line a,"b ends inside
                // quotes, giving [a] and pendingText "b\n"; the next line c",d gives [b\nc, d], so
                // the record becomes [a, b\nc, d].
                String[] r = parser_parseLineMulti(nextLine);
                // An empty array comes back when a line opens a quoted field with no token before
                // it, and it adds nothing to the record.
                if (r.length > 0) {
                    if (result == null) {
                        result = r;
                    } else {
                        String[] t = new String[result.length + r.length];

                        System.arraycopy(result, 0, t, 0, result.length);
                        System.arraycopy(r, 0, t, result.length, r.length);
                        result = t;
                    }
                }
            } while (parser.pendingText != null);
            return result;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private String[] parser_parseLineMulti(String nextLine) {
        CsvLineParser p = parser;
        if (nextLine == null) {
            if (p.pendingText != null) {
                String s = p.pendingText;
                p.pendingText = null;
                return new String[]{s};
            }
            return null;
        }

        List<String> tokensOnThisLine = new ArrayList<>();
        StringBuilder sb = new StringBuilder(128);
        boolean inQuotes = false;
        if (p.pendingText != null) {
            sb.append(p.pendingText);
            p.pendingText = null;
            inQuotes = true;
        }
        for (int i = 0; i < nextLine.length(); i++) {
            char c = nextLine.charAt(i);
            // The escape char itself is never kept: inside quotes or a started field, when
            // followed by a quote or escape char, the next char is taken literally; otherwise the
            // escape char is dropped.
            if (c == p.escapeChar) {
                if (isNextCharacterEscapable(p, nextLine, inQuotes || p.inField, i)) {
                    i++;
                    sb.append(nextLine.charAt(i));
                }
            } else if (c == p.quoteChar) {
                // Two quote chars in a row inside a quoted or started field give one literal
                // quote.
                if (isNextCharacterEscapedQuote(p, nextLine, inQuotes || p.inField, i)) {
                    i++;
                    sb.append(nextLine.charAt(i));
                } else {
                    // a quote in the middle of a field, away from separators, is kept as text
                    if (!p.strictQuotes && i > 2
                            && nextLine.charAt(i - 1) != p.separatorChar
                            && nextLine.length() > i + 1
                            && nextLine.charAt(i + 1) != p.separatorChar) {
                        // With leading whitespace ignored, whitespace gathered before such a quote
                        // is thrown away and the quote is not kept.
                        if (p.ignoreLeadingWhiteSpace && sb.length() > 0 && isAllWhiteSpace(sb)) {
                            sb.setLength(0);
                        } else {
                            sb.append(c);
                        }
                    }
                    inQuotes = !inQuotes;
                }
                // inField flips on every quote, including a doubled one, and is reset by a
                // separator or the end of a line.
                p.inField = !p.inField;
            } else if (c == p.separatorChar && !inQuotes) {
                tokensOnThisLine.add(sb.toString());
                sb.setLength(0);
                p.inField = false;
            } else if (!p.strictQuotes || inQuotes) {
                sb.append(c);
                p.inField = true;
            }
        }
        // No token is added for the open field; its text plus a newline becomes pendingText, so
        // readNext reads another line.
        if (inQuotes) {
            // the line ends inside quotes: keep the text for the next line
            p.pendingText = sb.append("\n").toString();
            sb = null;
        }
        if (sb != null) {
            tokensOnThisLine.add(sb.toString());
            p.inField = false;
        }
        return tokensOnThisLine.toArray(new String[tokensOnThisLine.size()]);
    }

    private static boolean isNextCharacterEscapable(CsvLineParser p, String nextLine, boolean inQuotes, int i) {
        return inQuotes
                && nextLine.length() > i + 1
                && (nextLine.charAt(i + 1) == p.quoteChar || nextLine.charAt(i + 1) == p.escapeChar);
    }

    private static boolean isNextCharacterEscapedQuote(CsvLineParser p, String nextLine, boolean inQuotes, int i) {
        return inQuotes
                && nextLine.length() > i + 1
                && nextLine.charAt(i + 1) == p.quoteChar;
    }

    private static boolean isAllWhiteSpace(CharSequence sb) {
        for (int i = 0; i < sb.length(); i++) {
            if (!Character.isWhitespace(sb.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    
    /**
     * Reads the next line from the file.
     *
     * @return the next line from the file without trailing newline
     * @throws IOException if bad things happen during the read
     */
    private String getNextLine() throws IOException {
        if (!this.headerSkipped) {
            for (int i = 0; i < linesToSkip; i++) {
                reader.readLine();
            }
            this.headerSkipped = true;
        }
        String nextLine = reader.readLine();
        if (nextLine == null) {
            hasMore = false;
        }
        return hasMore ? nextLine : null;
    }

    /**
     * Closes the underlying reader.
     *
     * @throws IOException if the close fails
     */
    public void close() throws IOException{
        reader.close();
    }
}
