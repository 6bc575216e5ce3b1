/*
 * Adapts a MailPart to DataSource. The stream comes from a MimePart's decoded stream or a
 * MailMessage's content stream, then gets wrapped in a decoder for the resolved encoding. getName
 * and getContentType fall back to defaults when NestedException is thrown. getInputStream turns a
 * NestedException into an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class WrappedPartSource implements DataSource
{
    public MailPart part;

    public WrappedPartSource(MailPart part)
    {
        this.part = part;
    }

    /**
     * Parts that are not MimePart, and any lookup failure, give an empty name.
     */
    @Override
    public String getName()
    {
        try
        {
            if (part instanceof MimePart)
            {
                return ((MimePart) part).getFileName();
            }
        }
        catch (NestedException ex)
        {// empty
        }
        return "";
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        try
        {
            InputStream is;
            if (part instanceof MimePart)
            {
                is = ((MimePart) part).getDecodedStream();
            }
            else if (part instanceof MailMessage)
            {
                is = ((MailMessage) part).getContentStream();
            }
            else
            {
                // Any other part type fails through the same path and reaches the caller as an
                // IOException.
                throw new NestedException("Unknown part");
            }
            // The encoding is resolved from the part and its declared value; when the result is
            // null, no decoding layer is added.
            String encoding = MimePart.resolveEncoding(part, part.getEncoding());
            if (encoding != null)
            {
                is = EncodingUtils.decode(is, encoding);
            }
            return is;
        }
        catch (NestedException e)
        {
            // The message is copied and the original exception is kept as the cause, so it stays
            // visible to callers that only catch IOException.
            IOException io = new IOException(e.getMessage());
            io.initCause(e);
            throw io;
        }
    }

    @Override
    public String getContentType()
    {
        try
        {
            return part.getContentType();
        }
        catch (NestedException e)
        {
            // Falls back to the generic binary type when the part's content type cannot be read.
            return "application/octet-stream";
        }
    }
}
