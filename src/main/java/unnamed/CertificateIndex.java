package unnamed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A {@link CertificateValidator} that maintains an index of
 * certificates by subject. Verifies whether a target certificate was issued
 * by one of the certificates in this {@code CertificateIndex} by verifying
 * its signature.
 */
public final class CertificateIndex implements CertificateValidator {

	/**
	 * Kept in insertion order. Several certificates may share a subject, and equal certificates
	 * collapse into one set entry.
	 */
	public final Map<X500Principal, Set<X509Certificate>> certsBySubject;

	/** Creates a new {@code CertificateIndex} backed by the given certificates. */
	public CertificateIndex(X509Certificate... certs) {
		super();
		this.certsBySubject = new LinkedHashMap<X500Principal, Set<X509Certificate>>();
		for (final X509Certificate cert : certs) {
			final X500Principal subject = cert.getSubjectX500Principal();
			Set<X509Certificate> s = certsBySubject.get(subject);
			if (s == null) {
				// Sized for one entry. The set grows when more certificates share this subject.
				s = new LinkedHashSet<X509Certificate>(1);
				certsBySubject.put(subject, s);
			}
			s.add(cert);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof CertificateIndex)) {
			return false;
		}
		final CertificateIndex i = (CertificateIndex) o;
		// Equality and hashCode depend only on the indexed certificates. Map and set equality
		// ignore insertion order.
		return i.certsBySubject.equals(certsBySubject);
	}

	@Override
	public int hashCode() {
		return certsBySubject.hashCode();
	}

	@Override
	public X509Certificate validate(X509Certificate cert) {
		final X500Principal issuer = cert.getIssuerX500Principal();
		final Set<X509Certificate> cs = certsBySubject.get(issuer);
		if (cs == null) {
			return null;
		}
		for (final X509Certificate c : cs) {
			final PublicKey key = c.getPublicKey();
			try {
				cert.verify(key);
			} catch (final Exception e) {
				continue;
			}
			return c;
		}
		return null;
	}
}
