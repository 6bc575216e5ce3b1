package unnamed;

import com.sun.mail.util.QPEncoderStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This output stream supports Quoted-Printable encoding.
 */
public class QuotedPrintableOutputStream extends QPEncoderStream
{
    /** Characters needing escaping. */
    public String specials;

    /**
     * Constructor, given an underlying stream to use as a sink.
     *
     * @param out the sink where to write the resulting characters.
     */
    public QuotedPrintableOutputStream( OutputStream out, boolean strict )
    {
        // Passing Integer.MAX_VALUE as the line length means output is never wrapped, so an
        // encoded word stays on a single line.
        super( out, Integer.MAX_VALUE ); // no wrapping.
        // This set must match the one in encodedLength, or computed lengths will disagree with
        // what write emits.
        specials = strict ? "=_?\"#$%&'(),.:;<>@[\\]^`{|}~" : "=_?";
    }

    /**
     * Counts 1 for each byte written as-is and 3 for each escaped byte. For "a.b": non-strict
     * gives 3, strict gives 1 + 3 + 1 = 5. A space counts 1 because write emits it as '_'.
     */
    public static int encodedLength( byte[] paramArray, boolean strict ) {
        String specials = strict ? "=_?\"#$%&'(),.:;<>@[\\]^`{|}~" : "=_?";
        int count = 0;
        for ( int i = 0; i < paramArray.length; i++ ) {
            final int ch = paramArray[i] & 0xff;
            if ( ch >= 32 && ch < 127 && specials.indexOf( ch ) < 0 ) {
                count++;
            }
            else {
                count += 3;
            }
        }

        return count;
    }

    @Override
    public void write( int b ) throws IOException
    {
        b = b & 0xff; // unsign
        // A space is never escaped; it becomes a single underscore, which is why '_' itself is
        // always in specials.
        if ( b == 32 ) {
            output( '_', false );
        }
        else if ( b < 32 || b >= 127 || specials.indexOf( b ) >= 0 ) {
            output( b, true );
        }
        else {
            output( b, false );
        }
    }
}
