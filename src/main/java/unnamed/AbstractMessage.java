package unnamed;

import javax.mail.Session;

/**
 * Base of MailMessage: JavaMail's Message reduced to what the copies use, the session and the
 * recipient types.
 */
public abstract class AbstractMessage {
    public Session session;

    public AbstractMessage(Session session) {
        this.session = session;
    }

    /**
     * Names the address header that addRecipients fills.
     */
    public static class RecipientType {
        public static final RecipientType TO = new RecipientType("To");
        public static final RecipientType CC = new RecipientType("Cc");
        public static final RecipientType BCC = new RecipientType("Bcc");

        public final String type;

        public RecipientType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
