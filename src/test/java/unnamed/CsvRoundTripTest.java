package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Backups are written row by row with CsvWriter and read back with CsvReader (tab separated), and
 * the CSV export uses the same writer: what the writer quotes the reader must give back unchanged.
 */
public class CsvRoundTripTest {

    private static String write(char separator, String[]... rows) throws Exception {
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out, separator);
        for (String[] row : rows) {
            writer.writeRow(row);
        }
        writer.writer.flush();
        return out.toString();
    }

    @Test
    public void quotedFieldsWithSeparatorsQuotesAndLineBreaksComeBackUnchanged() throws Exception {
        String[] header = {"pkg", "name", "note"};
        String[] row = {"com.example.app", "Say \"hi\"\tthere", "line one\nline two"};
        String[] last = {"com.example.other", "", "x"};

        CsvReader reader = new CsvReader(new StringReader(write('\t', header, row, last)), '\t');

        assertArrayEquals(header, reader.readNext());
        assertArrayEquals(row, reader.readNext());
        assertArrayEquals(last, reader.readNext());
        assertNull(reader.readNext());
    }

    @Test
    public void aNullFieldIsWrittenEmptyAndReadAsAnEmptyField() throws Exception {
        CsvReader reader = new CsvReader(new StringReader(write(',', new String[] {"a", null, "b"})), ',');

        assertArrayEquals(new String[] {"a", "", "b"}, reader.readNext());
    }
}
