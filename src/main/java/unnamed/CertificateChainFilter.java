/*
 * Maps a certificate chain and a string to a filtered chain; implementations may throw
 * SSLPeerUnverifiedException.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class CertificateChainFilter {

    public abstract List<Certificate> filterChain(final List<Certificate> list, final String string) throws SSLPeerUnverifiedException;

}
