package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/**
 * Sets a part's text and writes a message out (JavaMail's MimeBodyPart.setText and writeTo).
 */
public final class MessageContentWriter {
    /**
     * Sets the text as content of type text/subtype. A null charset becomes us-ascii for plain
     * ASCII text and the default MIME charset otherwise.
     */
    public static void writeContent(MessagePart part, String text, String charset, String subtype) {
        if (charset == null) {
            charset = isAscii(text) ? "us-ascii" : MimePartUtils.getDefaultMimeCharset();
        }
        part.setContent(text, "text/" + subtype + "; charset="
                + MimeUtility.quote(charset, javax.mail.internet.HeaderTokenizer.MIME));
    }

    /**
     * Writes the headers not in ignoreList, a blank line, then the content encoded by the
     * message's Content-Transfer-Encoding.
     */
    public static void writeContent(MailMessage message, OutputStream os, String[] ignoreList)
            throws IOException, NestedException {
        CrlfOutputStream lines = new CrlfOutputStream(os);
        Enumeration<String> headerLines = message.headers.getNonMatchingHeaderLines(ignoreList);
        while (headerLines.hasMoreElements()) {
            lines.writeLine(headerLines.nextElement());
        }
        lines.newLine();
        OutputStream out;
        try {
            out = MimeUtility.encode(os, MimePartUtils.getEncoding(message));
        } catch (MessagingException e) {
            throw new NestedException("Failed to encode the content", e);
        }
        message.getDataHandler().writeTo(out);
        out.flush();
    }

    /**
     * True when no character counts as binary for MIME.
     */
    private static boolean isAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (ByteUtils.isBinaryByte(c)) {
                return false;
            }
        }
        return true;
    }
}
