package unnamed;

import java.util.Enumeration;

import javax.activation.DataHandler;

/**
 * A MIME part with headers and content: JavaMail's MimePart reduced to what MailMessage and its
 * helpers use.
 */
public interface MessagePart {
    DataHandler getDataHandler();

    String getMessageId();

    String getHeader(String name, String delimiter);

    String[] getHeaderArray(String name);

    Enumeration getMatchingHeaders(String[] names);

    void removeHeader(String name);

    void setContent(Object obj, String type);

    String getContentType();

    void setHeader(String name, String value);
}
