/*
 * Contract for checking an X.509 certificate and returning a certificate as the result.
 */
package unnamed;

import java.security.cert.X509Certificate;

public interface CertificateValidator
{
    X509Certificate validate(X509Certificate certificate);
}
