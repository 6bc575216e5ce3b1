/*
 * Wraps one MailMessage in a final field set at construction.
 */
package unnamed;

public class ResultHolder {
    public final MailMessage value;

    public ResultHolder(MailMessage value) {
        this.value = value;
    }
}
