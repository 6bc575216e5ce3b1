/*
 * Receives the outcome of a license check: onResult with the allowed flag, onDenied, or onError
 * with an ErrorCode.
 */
package unnamed;

public interface LicenseCallback {

    void onResult(boolean allowed);
    
    void onDenied();

    public enum ErrorCode {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY, MISSING_PERMISSION,
        ILLEGAL_PACKAGE
    }

    void onError(ErrorCode error);
}
