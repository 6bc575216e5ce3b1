/*
 * Tests that build a report message with MessageContentWriter and serialize it to raw MIME text,
 * then check its header lines and encoded body; message sets the recipients and content, and write
 * settles the headers and renders the bytes.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The emailed report is built and written as GmailSender does it: the MIME rules it rests on
 * (recipients, content headers, transfer encoding) fail here when they break.
 */
@RunWith(RobolectricTestRunner.class)
public class MailMessageTest {

    private static MailMessage message(String body, String charset, String subtype) throws Exception {
        MailMessage message = new MailMessage(Session.getInstance(new Properties()));
        // The two addRecipients calls for TO add up and come out as one comma-separated To header.
        message.addRecipients(AbstractMessage.RecipientType.TO, InternetAddress.parse("a@example.com", true));
        message.addRecipients(AbstractMessage.RecipientType.TO, InternetAddress.parse("b@example.org", true));
        MessageContentWriter.writeContent(message, body, charset, subtype);
        return message;
    }

    private static String write(MailMessage message) throws Exception {
        // Both flags are set and updateHeaders is called before writing, the sequence under which
        // the MIME-Version, Message-ID and transfer-encoding headers asserted below show up.
        message.modified = true;
        message.saved = true;
        message.updateHeaders();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MessageContentWriter.writeContent(message, out, null);
        // Reading the bytes as US-ASCII holds because both encodings under test produce only ASCII
        // bytes.
        return out.toString("US-ASCII");
    }

    @Test
    public void htmlReportIsUtf8QuotedPrintableToEveryRecipient() throws Exception {
        String raw = write(message("<b>caf\u00e9</b>", "UTF-8", "html"));

        assertTrue(raw, raw.contains("To: a@example.com, b@example.org\r\n"));
        assertTrue(raw, raw.contains("Content-Type: text/html; charset=UTF-8\r\n"));
        assertTrue(raw, raw.contains("Content-Transfer-Encoding: quoted-printable\r\n"));
        assertTrue(raw, raw.contains("MIME-Version: 1.0\r\n"));
        assertTrue(raw, raw.matches("(?s).*Message-ID: <[^>]+@[^>]+>\r\n.*"));
        // The é is the two UTF-8 bytes C3 and A9, which quoted-printable writes as =C3=A9 after
        // the blank line that ends the headers.
        assertTrue(raw, raw.endsWith("\r\n\r\n<b>caf=C3=A9</b>"));
    }

    @Test
    public void plainAsciiTextWithoutCharsetGoesOutAs7bitUsAscii() throws Exception {
        // With no charset given and an all-ASCII body, the content type names us-ascii and the
        // body goes out as 7bit, unchanged.
        String raw = write(message("plain text", null, "plain"));

        assertTrue(raw, raw.contains("Content-Type: text/plain; charset=us-ascii\r\n"));
        assertTrue(raw, raw.contains("Content-Transfer-Encoding: 7bit\r\n"));
        assertTrue(raw, raw.endsWith("\r\n\r\nplain text"));
    }
}
