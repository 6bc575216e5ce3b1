package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownServiceException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

/**
 * Header upkeep shared by the MIME parts (JavaMail's MimeBodyPart helpers, reduced to what
 * MailMessage uses).
 */
public final class MimePartUtils {
    public static String getMessageId(MessagePart part) {
        return part.getHeader("Message-ID", null);
    }

    /**
     * The Content-Transfer-Encoding value without surrounding blanks, or null.
     */
    public static String getEncoding(MessagePart part) {
        String s = part.getHeader("Content-Transfer-Encoding", null);
        return s == null ? null : s.trim();
    }

    /**
     * The charset that "mail.mime.charset" names, else the MIME name of the default Java charset.
     */
    public static String getDefaultMimeCharset() {
        String charset = System.getProperty("mail.mime.charset");
        return charset != null ? charset : MimeUtility.mimeCharset(MimeUtility.getDefaultJavaCharset());
    }

    public static void invalidateContentHeaders(MessagePart part) {
        part.removeHeader("Content-Type");
        part.removeHeader("Content-Transfer-Encoding");
    }

    /**
     * Derives Content-Type and Content-Transfer-Encoding from the data handler where they are
     * missing. A text type without charset gets us-ascii for 7bit content, else the default MIME
     * charset. A handler over the part's own content leaves the headers as they are.
     */
    public static void updateHeaders(MessagePart part) {
        DataHandler dh = part.getDataHandler();
        if (dh == null || dh instanceof PartDataHandler) {
            return;
        }
        try {
            String type = dh.getContentType();
            boolean needContentType = part.getHeader("Content-Type", null) == null;
            ContentType contentType = new ContentType(type);
            boolean composite = contentType.match("multipart/*") || contentType.match("message/rfc822");
            if (!composite) {
                if (part.getHeader("Content-Transfer-Encoding", null) == null) {
                    part.setHeader("Content-Transfer-Encoding", MimeUtility.getEncoding(dh));
                }
                if (needContentType && contentType.match("text/*") && contentType.getParameter("charset") == null) {
                    String encoding = getEncoding(part);
                    String charset = encoding != null && encoding.equalsIgnoreCase("7bit")
                            ? "us-ascii" : getDefaultMimeCharset();
                    contentType.setParameter("charset", charset);
                    type = contentType.toString();
                }
            }
            if (needContentType) {
                part.setHeader("Content-Type", type);
            }
        } catch (MessagingException e) {
            throw sneakyThrow(new NestedException("Failed to update the headers", e));
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Data handler over a message's own content, decoded by its transfer encoding.
     */
    public static final class PartDataHandler extends DataHandler {
        public PartDataHandler(final MailMessage message) {
            super(new DataSource() {
                @Override
                public InputStream getInputStream() throws IOException {
                    InputStream in = message.getContentStream();
                    String encoding = getEncoding(message);
                    if (encoding == null) {
                        return in;
                    }
                    try {
                        return MimeUtility.decode(in, encoding);
                    } catch (MessagingException e) {
                        throw new IOException(e.getMessage(), e);
                    }
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    throw new UnknownServiceException("Writing not supported");
                }

                @Override
                public String getContentType() {
                    return message.getContentType();
                }

                @Override
                public String getName() {
                    return "";
                }
            });
        }
    }
}
