package unnamed;

/**
 * Content made of several parts (JavaMail's Multipart, reduced to what MailMessage uses): its
 * content type and the part that holds it.
 */
public abstract class MultipartContent {
    public MessagePart parent;

    public abstract String getContentType();

    public synchronized void setParent(MessagePart parent) {
        this.parent = parent;
    }
}
