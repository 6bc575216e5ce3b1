package unnamed;

import com.google.android.material.datepicker.UtcDates;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Message whose headers live in a HeaderList. Content is held as bytes, a stream, or a pending
 * object that updateHeaders turns into a data handler.
 */
public class MailMessage extends AbstractMessage implements MessagePart {
    static {
        new MessageSupport();
        int defaultValue = MailConfig.DEFAULT.value;
    }

    public MailDataHandler dataHandler;
    public Object contentObject;
    public InputStream contentStream;
    public boolean modified = false;
    public boolean saved = false;
    public boolean addressStrict = true;
    public HeaderList headers;
    public byte[] content;

    /**
     * New messages start out modified. addressStrict defaults to true and is overridden from the
     * session properties when a session exists.
     */
    public MailMessage(MailSession session) {
        super(session);
        modified = true;
        headers = new HeaderList();
        MailSession current = this.session;
        if (current != null) {
            Properties properties = current.properties;
            // get sees any object stored under the key. getProperty is the fallback, which also
            // consults default properties.
            Object value = properties.get("mail.mime.address.strict");
            addressStrict = UtcDates.齃(
                value == null ? properties.getProperty("mail.mime.address.strict") : value, true);
        }
    }

    @Override
    public synchronized MailDataHandler getDataHandler() {
        if (dataHandler == null)
            dataHandler = new MimePartUtils.PartDataHandler(this);

        return dataHandler;
    }

    @Override
    public String getMessageId() {
        String messageId = MimePartUtils.getMessageId(this);
        return messageId;
    }

    /**
     * Each call sets a fresh Message-ID, so calling it twice changes the id. A pending content
     * object is wrapped with the current content type, and the raw bytes and stream are dropped.
     * Close errors are ignored.
     */
    public synchronized void updateHeaders() {
        MimePartUtils.updateHeaders(this);
        headers.setHeader("MIME-Version", "1.0");

        String host = "<" + UniqueIds.createMessageId(session) + ">";
        headers.setHeader("Message-ID", host);

        if (contentObject != null) {
            dataHandler = new MailDataHandler(contentObject, getContentType());
            contentObject = null;
            content = null;
            if (contentStream != null)
                try {
                    contentStream.close();
                } catch (IOException ignored) {
                }
            contentStream = null;
        }
    }

    public InputStream getContentStream() {
        try {
            if (contentStream != null) {
                // Stream content wins over byte content. The cast requires the stream to be a
                // StreamSource.
                return ((StreamSource) contentStream).openRange(0L, -1L);
            }
            if (content == null) {
                throw new NestedException("No MimeMessage content");
            }
            return new SliceInputStream(content);
        } catch (Throwable t) {
            // Checked exceptions are rethrown unchanged, without wrapping.
            throw sneakyThrow(t);
        }
    }

    /**
     * A null or empty array leaves the header unchanged. Other types are appended to the existing
     * header, which is parsed with addressStrict.
     */
    public void addRecipients(AbstractMessage.RecipientType type, MailAddress[] array) {
        try {
            String str;
            if (type == NewsgroupsRecipientType.NEWSGROUPS) {
                String s = null;
                if (array != null && array.length != 0) {
                    if ((NewsgroupAddress) array[0] == null)
                        throw new NullPointerException();
                    StringBuffer a = new StringBuffer((String) null);
                    a.length();
                    if (1 < array.length) {
                        a.append(",");
                        if ((NewsgroupAddress) array[1] != null)
                            throw new NullPointerException();
                        throw new NullPointerException();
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

            if (array == null || array.length == 0)
                return;

            MailAddress[] addresses = null;
            String originalRecipients = headers.getHeader(str, ",");
            if (originalRecipients != null)
                addresses = EmailAddress.parseHeader(originalRecipients, addressStrict);
            // Existing addresses come first, then the new ones. For example, 2 existing and 3 new
            // give a 5-element array.
            if (addresses != null && addresses.length != 0) {
                MailAddress[] newAddresses = new MailAddress[addresses.length + array.length];
                System.arraycopy(addresses, 0, newAddresses, 0, addresses.length);
                System.arraycopy(array, 0, newAddresses, addresses.length, array.length);
                array = newAddresses;
            }

            // Passes the header name length plus 2 (4 for "To", 5 for "Bcc"), the width of the
            // name followed by ": ".
            String raw = EmailAddress.toHeaderString(array, str.length() + 2);
            // The header is replaced, not added, so the merged list becomes its single value.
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
        return headers.getHeaderValues(name);
    }

    @Override
    public Enumeration getMatchingHeaders(String[] names) {
        HeaderList list = headers;
        return new HeaderList.MatchingEnumeration(list.entries, names, false);
    }

    @Override
    public void removeHeader(String name) {
        headers.removeHeader(name);
    }

    /**
     * Drops any pending content object and invalidates the content headers so they are derived
     * from the new handler.
     */
    public synchronized void setDataHandler(MailDataHandler dh) {
        dataHandler = dh;
        contentObject = null;
        MimePartUtils.invalidateContentHeaders(this);
    }

    @Override
    public void setContent(Object obj, String type) {
        if (obj instanceof MultipartContent) {
            MultipartContent multipart = (MultipartContent) obj;
            setDataHandler(new MailDataHandler(multipart, multipart.getContentType()));
            multipart.setParent(this);
        } else
            setDataHandler(new MailDataHandler(obj, type));
    }

    @Override
    public String getContentType() {
        // Falls back to text/plain when there is no usable Content-Type header.
        String s = MimeHeaderUtils.cleanContentType(this, headers.getHeader("Content-Type", null));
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
        throw (T) thrown;
    }

    /**
     * Recipient type for the Newsgroups header.
     */
    public static class NewsgroupsRecipientType extends AbstractMessage.RecipientType {
        public static final NewsgroupsRecipientType NEWSGROUPS = new NewsgroupsRecipientType("Newsgroups");

        public NewsgroupsRecipientType(String type) {
            super(type);
        }
    }
}
