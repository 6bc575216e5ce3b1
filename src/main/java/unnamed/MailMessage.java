/*
 * A MIME mail message whose headers live in an InternetHeaders table. Its body is held as raw
 * bytes, a content stream, a pending content object or a DataHandler. Header reads and writes go
 * straight to that table, and recipient setters merge new addresses with those already in a
 * header. updateHeaders stamps MIME-Version and a fresh Message-ID, and turns a pending content
 * object into the DataHandler while dropping the raw copies. The content and recipient methods
 * rethrow any throwable, checked ones included, without declaring them.
 */
package unnamed;

import com.sun.mail.util.PropUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.NewsAddress;

public class MailMessage extends AbstractMessage implements MessagePart {
    static {
        // Creating and discarding these instances forces MailDateFormat and Flags to be loaded and
        // initialized together with this class.
        new MailDateFormat();
        new Flags(Flags.Flag.ANSWERED);
    }

    public DataHandler dataHandler;
    public Object contentObject;
    public InputStream contentStream;
    public boolean modified = false;
    public boolean saved = false;
    /**
     * This flag controls how strictly existing address headers are parsed in addRecipients. It
     * defaults to true and is overridden from the session property mail.mime.address.strict.
     */
    public boolean addressStrict = true;
    public InternetHeaders headers;
    public byte[] content;

    public MailMessage(Session session) {
        super(session);
        // A newly built message counts as modified, and its header table starts empty.
        modified = true;
        headers = new InternetHeaders();
        Session current = this.session;
        // Without a session, the strict default of true is kept.
        if (current != null) {
            Properties properties = current.getProperties();
            addressStrict = PropUtil.getBooleanProperty(properties, "mail.mime.address.strict", true);
        }
    }

    @Override
    public synchronized DataHandler getDataHandler() {
        // The handler is created once and cached. The method is synchronized so that concurrent
        // callers share one handler wrapping this message.
        if (dataHandler == null)
            dataHandler = new MimePartUtils.PartDataHandler(this);

        return dataHandler;
    }

    @Override
    public String getMessageId() {
        String messageId = MimePartUtils.getMessageId(this);
        return messageId;
    }

    public synchronized void updateHeaders() {
        MimePartUtils.updateHeaders(this);
        headers.setHeader("MIME-Version", "1.0");

        // Each call generates a new Message-ID from the session and wraps it in angle brackets, so
        // repeated calls replace the earlier id.
        String host = "<" + UniqueIds.createMessageId(session) + ">";
        headers.setHeader("Message-ID", host);

        // A pending content object becomes a DataHandler typed with the current Content-Type. The
        // byte and stream copies are then dropped so later reads go through the handler.
        if (contentObject != null) {
            dataHandler = new DataHandler(contentObject, getContentType());
            contentObject = null;
            content = null;
            if (contentStream != null)
                try {
                    // A failure to close is ignored because the stream is discarded right after.
                    contentStream.close();
                } catch (IOException ignored) {
                }
            contentStream = null;
        }
    }

    public InputStream getContentStream() {
        try {
            // A content stream takes precedence and is opened through StreamSource.openRange. The
            // byte array is used only when there is no stream.
            if (contentStream != null) {
                return ((StreamSource) contentStream).openRange(0L, -1L);
            }
            if (content == null) {
                // With neither a stream nor bytes there is no body to read.
                throw new NestedException("No MimeMessage content");
            }
            return new SliceInputStream(content);
        } catch (Throwable t) {
            // The throwable escapes unchanged rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    public void addRecipients(AbstractMessage.RecipientType type, Address[] array) {
        try {
            String str;
            // Newsgroups are joined with a bare comma: two groups a and b give "a,b". The result
            // is added as an extra header line rather than merged with an existing one. A null or
            // empty array adds nothing.
            if (type == NewsgroupsRecipientType.NEWSGROUPS) {
                String s = null;
                if (array != null && array.length != 0) {
                    // A null first entry raises NullPointerException.
                    if ((NewsAddress) array[0] == null)
                        throw new NullPointerException();
                    StringBuffer a = new StringBuffer(((NewsAddress) array[0]).toString());
                    a.length();
                    for (int i = 1; i < array.length; i++) {
                        a.append(",");
                        a.append(((NewsAddress) array[i]).toString());
                    }
                    s = a.toString();
                }

                if (s != null)
                    headers.addHeader("Newsgroups", s);
                return;
            }

            if (type == AbstractMessage.RecipientType.TO)
                str = "To";
            else if (type == AbstractMessage.RecipientType.CC)
                str = "Cc";
            else if (type == AbstractMessage.RecipientType.BCC)
                str = "Bcc";
            else if (type == NewsgroupsRecipientType.NEWSGROUPS)
                str = "Newsgroups";
            else
                throw new NestedException("Invalid Recipient Type");

            // An empty or null array leaves the header untouched.
            if (array == null || array.length == 0)
                return;

            Address[] addresses = null;
            // Repeated header values are joined with commas before parsing, so every earlier
            // address is kept.
            String originalRecipients = headers.getHeader(str, ",");
            if (originalRecipients != null)
                addresses = InternetAddress.parseHeader(originalRecipients, addressStrict);
            // Existing addresses come first. For example, one parsed To address plus two new ones
            // yields a three-element array in that order.
            if (addresses != null && addresses.length != 0) {
                Address[] newAddresses = new Address[addresses.length + array.length];
                System.arraycopy(addresses, 0, newAddresses, 0, addresses.length);
                System.arraycopy(array, 0, newAddresses, addresses.length, array.length);
                array = newAddresses;
            }

            // The offset is the header name length plus two for the colon and space, so line
            // folding counts the prefix; for Cc it is 4.
            String raw = InternetAddress.toString(array, str.length() + 2);
            if (raw != null)
                headers.setHeader(str, raw);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getHeader(String name, String delimiter) {
        return headers.getHeader(name, delimiter);
    }

    @Override
    public String[] getHeaderArray(String name) {
        return headers.getHeader(name);
    }

    @Override
    public Enumeration getMatchingHeaders(String[] names) {
        InternetHeaders list = headers;
        return list.getMatchingHeaders(names);
    }

    @Override
    public void removeHeader(String name) {
        headers.removeHeader(name);
    }

    /**
     * Clearing contentObject keeps updateHeaders from replacing this handler. Content headers are
     * invalidated because they describe the earlier content.
     */
    public synchronized void setDataHandler(DataHandler dh) {
        dataHandler = dh;
        contentObject = null;
        MimePartUtils.invalidateContentHeaders(this);
    }

    @Override
    public void setContent(Object obj, String type) {
        // A multipart body supplies its own content type, ignoring the type argument. It records
        // this message as its parent after the handler is set.
        if (obj instanceof MultipartContent) {
            MultipartContent multipart = (MultipartContent) obj;
            setDataHandler(new DataHandler(multipart, multipart.getContentType()));
            multipart.setParent(this);
        } else
            setDataHandler(new DataHandler(obj, type));
    }

    @Override
    public String getContentType() {
        String s = MimeTypeCleaner.cleanContentType(this, headers.getHeader("Content-Type", null));
        // When cleaning yields null, the message reports text/plain.
        if (s == null)
            return "text/plain";
        return s;
    }

    @Override
    public void setHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    public static class NewsgroupsRecipientType extends AbstractMessage.RecipientType {
        /**
         * addRecipients recognises this type by identity against this single instance.
         */
        public static final NewsgroupsRecipientType NEWSGROUPS = new NewsgroupsRecipientType("Newsgroups");

        public NewsgroupsRecipientType(String type) {
            super(type);
        }
    }
}
