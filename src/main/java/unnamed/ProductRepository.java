/*
 * Store of Exchange entries keyed by Request, with session creation, replacement, removal and a
 * change listener.
 */
package unnamed;

public interface ProductRepository {
	Exchange findByKey(Request sku);
	ExchangeSession createSession(Exchange sku);
	void replace(Exchange oldSession, Exchange newSession);
	void delete(Request sku);
	void clear();
	void setListener(ChangeListener listener);
}
