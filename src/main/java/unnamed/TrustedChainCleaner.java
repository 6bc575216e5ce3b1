/*
 * Builds a cleaned certificate chain starting from the first presented certificate. Each step asks
 * the finder for a trusted issuer of the newest certificate; failing that, it takes a certificate
 * not yet used that signed it. verifySignedBy decides each signing link, and equality and hashing
 * depend on the finder alone.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Rebuilds a presented certificate chain by following issuers until a trusted
 * self-signed certificate is reached.
 */
public final class TrustedChainCleaner extends CertificateChainFilter {
    public final CertificateValidator issuerFinder;

    public TrustedChainCleaner(CertificateValidator issuerFinder) {
        super();
        this.issuerFinder = issuerFinder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof TrustedChainCleaner
                && ((TrustedChainCleaner) other).issuerFinder.equals(this.issuerFinder);
    }

    @Override
    public int hashCode() {
        return this.issuerFinder.hashCode();
    }

    @Override
    public List<Certificate> filterChain(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        // The chain must be non-empty, because removeFirst fails on an empty deque, and every
        // entry must be an X509Certificate for the casts below.
        ArrayDeque deque = new ArrayDeque(chain);
        ArrayList result = new ArrayList();
        result.add(deque.removeFirst());
        boolean foundTrustedCertificate = false;
        int attempt = 0;
        // At most nine steps, each adding no more than one certificate, so a returned chain holds
        // at most ten.
        while (attempt < 9) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trustedCert = this.issuerFinder.validate(toVerify);
            if (trustedCert != null) {
                // A lone leaf that is itself the trusted certificate is not added a second time.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                // A self-signed trusted certificate ends the chain. Example: an intermediate found
                // among the presented certs signs the leaf, and the finder returns a self-signed
                // root for it, giving [leaf, intermediate, root].
                if (this.verifySignedBy(trustedCert, trustedCert)) {
                    return result;
                }
                foundTrustedCertificate = true;
            } else {
                Iterator candidates = deque.iterator();
                boolean signerFound = false;
                while (candidates.hasNext()) {
                    X509Certificate caCert = (X509Certificate) candidates.next();
                    if (!this.verifySignedBy(toVerify, caCert)) continue;
                    // Removing the used signer keeps it from being matched again at a later step.
                    candidates.remove();
                    result.add(caCert);
                    signerFound = true;
                    break;
                }
                // If no step ever reached a trusted certificate, the chain is rejected; after one
                // has, the partial chain is returned.
                if (!signerFound) {
                    // We've reached the end and couldn't resolve this chain to a trusted certificate.
                    if (!foundTrustedCertificate) throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                    return result;
                }
            }
            ++attempt;
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /**
     * Returns true if {@code toVerify} was signed by the keypair in {@code signingCert}.
     */
    public final boolean verifySignedBy(X509Certificate toVerify, X509Certificate signingCert) {
        // The cheap name comparison filters out unrelated pairs before the costly signature check,
        // and any verification error counts as not signed.
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
