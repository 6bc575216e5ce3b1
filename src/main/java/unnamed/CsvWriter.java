/*
 * Writes rows of strings as delimited text, one line per writeRow call. Each non-null value is
 * wrapped in the quote character, and any quote or escape character inside it is preceded by the
 * escape character. Rows go into a PrintWriter wrapped around the same writer, so close is needed
 * to flush them out.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter
        implements Closeable
{
    public PrintWriter printer;
    public Writer writer;

    public char separator;
    public char quote;
    public char escape;

    public String lineEnd;

    public CsvWriter(Writer writer, char separator) {
        this.writer = writer;
        this.printer = new PrintWriter(writer);
        this.separator = separator;
        this.quote = '\"';
        this.escape = '\"';
        this.lineEnd = "\n";
    }

    @Override
    public void close()
            throws IOException
    {
        // Flushes before closing so buffered rows reach the writer; PrintWriter records write
        // errors instead of throwing them.
        printer.flush();
        printer.close();
        writer.close();
    }

    public void writeRow(String[] values)
    {
        // A null array writes nothing, not even a line end.
        if (values == null) {
            return;
        }

        StringBuilder line = new StringBuilder(128);
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                line.append(separator);
            }
            String value = values[i];
            // A null value leaves an empty, unquoted field between its separators.
            if (value == null) {
                continue;
            }
            // A quote of '\0' turns off wrapping.
            if (quote != '\0') {
                line.append(quote);
            }
            boolean characterFound = (value.indexOf(quote) != -1)
                    || (value.indexOf(escape) != -1);
            if (characterFound) {
                StringBuilder corrected = new StringBuilder(128);
                for (int pos = 0; pos < value.length(); pos++) {
                    char ch = value.charAt(pos);
                    // With the default quote and escape both '"', the else-if adds only one escape
                    // per character, so say "hi" becomes say ""hi"" before it is wrapped in
                    // quotes.
                    if ((escape != '\0')
                            && (ch == quote)) {
                        corrected.append(escape);
                    }
                    else if ((escape != '\0')
                            && (ch == escape)) {
                        corrected.append(escape);
                    }
                    corrected.append(ch);
                }
                value = corrected.toString();
            }
            line.append(value);
            if (quote != '\0') {
                line.append(quote);
            }
        }

        line.append(lineEnd);

        printer.write(line.toString());
    }
}
