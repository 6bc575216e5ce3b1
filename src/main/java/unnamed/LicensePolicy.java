package unnamed;

/** Keeps the licensing server's last answer (LicenseState). */
public interface LicensePolicy {
    void handleResponse(float response, ParsedResponse data);

    float getResponseStatus();
}
