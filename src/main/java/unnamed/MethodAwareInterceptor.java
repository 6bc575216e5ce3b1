package unnamed;

/**
 * Interceptor that opens the upstream stream, with a flag set for every
 * method other than GET, and then proceeds down the chain.
 */
public final class MethodAwareInterceptor implements ViewFactory {

	// # UPSTREAM CLIENT
	public final HttpClient client;

	public MethodAwareInterceptor(HttpClient client) {
		this.client = client;
	}

	/**
	 * Opens the upstream stream for the chain's request and proceeds with it.
	 */
	@Override
	public Exchange create(ViewFactory.Key key) {
		var chain = (RealChain) key;
		final var request = chain.request;
		final var callbacks = chain.callbacks;
		final var method = request.method;
		// equals is case-sensitive, so a lowercase "get" counts as non-GET and sets the flag.
		final var isGet = method.equals("GET");

		// The flag is set for every method except GET
		final var bodyTransmission = !isGet;

		// Open the upstream stream
		var upstreamStream = callbacks.openStream(client, key, bodyTransmission);

		// Return downstream exchange with the upstream stream
		return chain.proceed(request, callbacks, upstreamStream, callbacks.getTimeout());
	}
}
