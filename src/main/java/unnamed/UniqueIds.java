/*
 * Builds Message-ID strings from a fresh builder's hash code, a process-wide counter and the
 * clock, followed by the domain part of the session's local address.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;

/**
 * Message-ID values, unique per process: hash, counter and time, then the local address's domain.
 */
public final class UniqueIds {
    private static final AtomicInteger counter = new AtomicInteger();

    public static String createMessageId(Session session) {
        InternetAddress local = InternetAddress.getLocalAddress(session);
        // With no local address, the domain comes from the fallback, so an id reads like
        // 12345.0.<millis>@localhost.
        String suffix = local != null ? local.getAddress() : "javamailuser@localhost";
        int at = suffix.lastIndexOf('@');
        if (at >= 0) {
            suffix = suffix.substring(at);
        }
        StringBuilder s = new StringBuilder();
        s.append(s.hashCode()).append('.').append(counter.getAndIncrement()).append('.')
                .append(System.currentTimeMillis()).append(suffix);
        return s.toString();
    }
}
