/*
 * Pairs a request with its response and decides whether such a response may be cached. The
 * decision looks at the response status code first, then at the Cache-Control directives of both
 * the response and the request.
 */
package unnamed;

public final class CachePair {
    public final Request request;
    public final Exchange response;

    public CachePair(Request request, Exchange response) {
        this.request = request;
        this.response = response;
    }

    /**
     * Statuses in the first group go straight to the no-store check, 302 and 307 must also pass an
     * explicit-freshness test, and any other status is rejected. For example, a 307 with max-age
     * 60 and no no-store on either side returns true, while a bare 307 returns false.
     */
    public static boolean isCacheable(Exchange response, Request request) {
        switch (response.statusCode) {
            case 200: // OK
            case 203: // NON_AUTHORITATIVE_INFORMATION
            case 204: // NO_CONTENT
            case 300: // MULT_CHOICE
            case 301: // MOVED_PERM
            case 308: // PERM_REDIRECT
            case 404: // NOT_FOUND
            case 405: // METHOD_NOT_ALLOWED
            case 410: // GONE
            case 414: // REQUEST_URI_TOO_LONG
            case 501: // NOT_IMPLEMENTED
                break;
            case 302: // MOVED_TEMP
            case 307: // TEMP_REDIRECT
                // temporary redirects are only cacheable with explicit expiry or cache visibility
                if (response.headers.get("Expires") == null
                        && response.getCacheControl().maxAgeSeconds == -1
                        && !response.getCacheControl().isPublic
                        && !response.getCacheControl().isPrivate) {
                    // A maxAgeSeconds of -1 is treated as "no max-age given", so this branch fires
                    // only when all four freshness or visibility signals are absent.
                    return false;
                }
                break;
            default:
                return false;
        }
        // A no-store on either side vetoes caching, even for statuses that passed the switch.
        return !(response.getCacheControl().noStore || request.getCacheControl().noStore);
    }
}
