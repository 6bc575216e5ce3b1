/*
 * Holds an immutable HTTP client configuration taken from a mutable Builder, and installs a
 * ServiceBridge that finds and moves pooled connections. The constructor reads the builder's
 * settings and passes the interceptor lists through HttpUtil.immutableList. When no SSL socket
 * factory was supplied but some connection spec uses TLS, it builds one from the platform's
 * default trust manager, together with a certificate chain cleaner. A Builder made from an
 * existing client carries that client's settings, so a changed client can be built from it. The
 * static block sets ServiceBridge.instance during class initialization, so the bridge is in place
 * before any client is constructed.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.Reference;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClient implements Cloneable {
    public static final List<Protocol> DEFAULT_PROTOCOLS =
            HttpUtil.immutableListOf(new Protocol[]{Protocol.HTTP_2, Protocol.HTTP_1_1});

    public static final List<ConnectionSpec> DEFAULT_CONNECTION_SPECS =
            HttpUtil.immutableListOf(new ConnectionSpec[]{ConnectionSpec.modernTls,
                    ConnectionSpec.cleartext});

    public final SocketFactory socketFactory;

    public final List<ViewFactory> networkInterceptors;
    public final Placeholder2.Listener eventListenerFactory;
    public final int pingInterval;
    public final EmptyMarker cookieJar;
    public final int callTimeout;
    public final List<ViewFactory> interceptors;
    public final Dns dns;
    public final Proxy proxy;
    public final List<Protocol> protocols;

    public final int writeTimeout;
    public final CertificatePinner certificatePinner;
    public final HostnameVerifier hostnameVerifier;
    public final boolean followRedirects, followSslRedirects;
    public final ConnectionConfig connectionPool;
    public final ProtocolHolder internalCache;
    public final int readTimeout;
    public final List<ConnectionSpec> connectionSpecs;

    public final Marker2 proxyAuthenticator, authenticator;
    public final Dispatcher dispatcher;
    public final ProxySelector proxySelector;
    public final int connectTimeout;
    public final ProductRepository cache;
    public final boolean retryOnConnectionFailure;
    public final SSLSocketFactory sslSocketFactory;

    public final CertificateChainFilter certificateChainCleaner;
    /**
     * Builds a client from a fresh Builder, so every setting takes the Builder's default.
     */
    public HttpClient() { this (new Builder()); }

    public HttpClient(Builder builder) {
        dispatcher = builder.dispatcher;
        proxy = builder.proxy;
        protocols = builder.protocols;
        connectionSpecs = builder.connectionSpecs;
        // Null entries in either list are rejected with IllegalStateException at the end of the
        // constructor.
        interceptors = HttpUtil.immutableList(builder.interceptors);
        networkInterceptors = HttpUtil.immutableList(builder.networkInterceptors);
        eventListenerFactory = builder.eventListenerFactory;
        proxySelector = builder.proxySelector;
        cookieJar = builder.cookieJar;
        cache = builder.cache;
        // The builder's internalCache is not read; this field is always null.
        internalCache = null;
        socketFactory = builder.socketFactory;

        // isTLS becomes true at the first spec with tls set and stays true after that; with only
        // cleartext specs it stays false.
        boolean isTLS = false;
        for (ConnectionSpec s : connectionSpecs) {
            if (!isTLS && !s.tls) continue;
            isTLS = true;
        }

        // A builder-supplied factory, or the absence of any TLS spec, keeps the builder's factory
        // and chain cleaner as given, possibly null. Otherwise a default factory is built from the
        // platform trust store.
        if (builder.sslSocketFactory != null || !isTLS) {
            sslSocketFactory = builder.sslSocketFactory;
            certificateChainCleaner = builder.certificateChainCleaner;
        } else {
            X509TrustManager trustManager;

            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // Exactly one X509TrustManager is required; any other result, for example two
                // managers, stops construction with IllegalStateException.
                if (trustManagers.length != 1
                        || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException(
                            "Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                trustManager = (X509TrustManager) trustManagers[0];
            } catch (GeneralSecurityException e) {
                throw HttpUtil.assertionError("No System TLS", e);
            }

            try {
                SSLContext context = Platform.instance.newSslContext();
                // No key managers and the default random source are used; only the chosen trust
                // manager is installed.
                context.init(null, new TrustManager[]{trustManager}, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw HttpUtil.assertionError("No System TLS", e);
            }

            certificateChainCleaner = Platform.instance.buildCertificateChainCleaner(trustManager);
        }

        // Runs for whichever factory was chosen above, whether supplied or built.
        if (sslSocketFactory != null) {
            Platform.instance.configureSocket(sslSocketFactory);
        }

        hostnameVerifier = builder.hostnameVerifier;
        CertificatePinner pinner = builder.certificatePinner;
        // When the pinner's chain cleaner differs from the client's, the pinner is rebuilt with
        // the same pins, so that it carries the cleaner chosen above; otherwise the builder's
        // pinner is kept.
        certificatePinner =
                !HttpUtil.equal(pinner.certificateChainCleaner, certificateChainCleaner)
                        ? new CertificatePinner(pinner.pins, certificateChainCleaner) : pinner;

        proxyAuthenticator = builder.proxyAuthenticator;
        authenticator = builder.authenticator;
        connectionPool = builder.connectionPool;
        dns = builder.dns;
        followSslRedirects = builder.followSslRedirects;
        followRedirects = builder.followRedirects;
        retryOnConnectionFailure = builder.retryOnConnectionFailure;
        callTimeout = builder.callTimeout;

        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        pingInterval = builder.pingInterval;

        // A null entry fails with IllegalStateException, and the message includes the whole list.
        if (interceptors.contains(null)) {
            throw new IllegalStateException("Null interceptor: " + interceptors);
        }
        if (networkInterceptors.contains(null)) {
            throw new IllegalStateException("Null network interceptor: " + networkInterceptors);
        }
    }

    /**
     * Mutable settings whose public fields are assigned directly; the constructors only fill in
     * starting values.
     */
    public static final class Builder {
        public final List<ViewFactory> networkInterceptors = new ArrayList<>();
        public final List<ViewFactory> interceptors = new ArrayList<>();
        public ProductRepository cache;
        public ProtocolHolder internalCache;

        public HostnameVerifier hostnameVerifier;
        public boolean retryOnConnectionFailure;
        public CertificateChainFilter certificateChainCleaner;
        public SSLSocketFactory sslSocketFactory;
        public ProxySelector proxySelector;

        public Marker2 proxyAuthenticator;
        public int readTimeout;
        public List<Protocol> protocols;
        public List<ConnectionSpec> connectionSpecs;
        public Proxy proxy;
        public ConnectionConfig connectionPool;
        public boolean followRedirects;
        public EmptyMarker cookieJar;
        public int pingInterval;
        public CertificatePinner certificatePinner;
        public SocketFactory socketFactory;
        public Marker2 authenticator;
        public Dns dns;
        public Dispatcher dispatcher;
        public Placeholder2.Listener eventListenerFactory;
        public boolean followSslRedirects;
        public int callTimeout;
        public int connectTimeout;
        public int writeTimeout;

        /**
         * Defaults are connect, read and write timeouts of 10000 each, a call timeout and ping
         * interval of 0, redirects and retries enabled, and HTTP/2 offered before HTTP/1.1.
         */
        public Builder() {
            dispatcher = new Dispatcher();
            protocols = DEFAULT_PROTOCOLS;
            connectionSpecs = DEFAULT_CONNECTION_SPECS;
            eventListenerFactory = new ListenerFactory(Placeholder2.EMPTY);
            proxySelector = java.net.ProxySelector.getDefault();
            // ProxySelector.getDefault can return null, so a NullProxySelector stands in for it.
            if (proxySelector == null) { proxySelector = new NullProxySelector(); }
            cookieJar = EmptyMarker.EMPTY;
            socketFactory = SocketFactory.getDefault();
            hostnameVerifier = HostnameVerifiers.DEFAULT;
            certificatePinner = CertificatePinner.DEFAULT;

            // Both authenticators start as the same default instance.
            authenticator = proxyAuthenticator = Marker2.DEFAULT_INSTANCE;
            connectionPool = new ConnectionConfig();
            dns = Dns.SYSTEM;
            followSslRedirects = true;
            followRedirects = true;
            retryOnConnectionFailure = true;
            callTimeout = 0;
            connectTimeout = 10000;
            readTimeout = 10000;
            writeTimeout = 10000;
            pingInterval = 0;
        }

        /**
         * Takes over a client's settings so they can be changed and built into a new client; the
         * interceptors are added to this builder's own lists, and internalCache is reset to null.
         */
        public Builder(HttpClient okHttpClient) {
            this.dispatcher = okHttpClient.dispatcher;
            this.proxy = okHttpClient.proxy;
            this.protocols = okHttpClient.protocols;
            this.connectionSpecs = okHttpClient.connectionSpecs;
            this.interceptors.addAll(okHttpClient.interceptors);
            this.networkInterceptors.addAll(okHttpClient.networkInterceptors);
            this.eventListenerFactory = okHttpClient.eventListenerFactory;
            this.proxySelector = okHttpClient.proxySelector;
            this.cookieJar = okHttpClient.cookieJar;
            this.cache = okHttpClient.cache;
            this.internalCache = null;
            this.socketFactory = okHttpClient.socketFactory;
            this.sslSocketFactory = okHttpClient.sslSocketFactory;
            this.certificateChainCleaner = okHttpClient.certificateChainCleaner;
            this.hostnameVerifier = okHttpClient.hostnameVerifier;
            this.certificatePinner = okHttpClient.certificatePinner;
            this.proxyAuthenticator = okHttpClient.proxyAuthenticator;
            this.authenticator = okHttpClient.authenticator;
            this.connectionPool = okHttpClient.connectionPool;
            this.dns = okHttpClient.dns;
            this.followSslRedirects = okHttpClient.followSslRedirects;
            this.followRedirects = okHttpClient.followRedirects;
            this.retryOnConnectionFailure = okHttpClient.retryOnConnectionFailure;
            this.callTimeout = okHttpClient.callTimeout;
            this.connectTimeout = okHttpClient.connectTimeout;
            this.readTimeout = okHttpClient.readTimeout;
            this.writeTimeout = okHttpClient.writeTimeout;
            this.pingInterval = okHttpClient.pingInterval;
        }
    }

    static {
        // Set once during class initialization; the bridge works directly on connection pools,
        // calls and header builders.
        ServiceBridge.instance = new ServiceBridge() {

            // Looks for a different pooled connection to the same address that is multiplexed and
            // is not the allocation's active connection, then moves the allocation's only
            // reference onto it. Returns null when no connection qualifies, leaving the allocation
            // untouched.
            @Override public Socket openSocket(
                    ConnectionConfig connectionPool, Address address, ProxyConfig streamAllocation) {
                Iterator<Connection> iterator = connectionPool.connections.iterator();
                Connection connection;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }
                    connection = iterator.next();
                } while (!connection.isEligible(address, null) || !connection.isMultiplexed()
                        || connection == streamAllocation.activeConnection());
                // The allocation must have no codec, and its connection must hold exactly one
                // allocation reference; otherwise IllegalStateException.
                if (streamAllocation.codec != null
                        || streamAllocation.connection.allocations.size() != 1) {
                    throw new IllegalStateException();
                }
                // move the single allocation onto the shared multiplexed connection
                Reference<ProxyConfig> reference = streamAllocation.connection.allocations.get(0);
                // The reference is read from the old connection before deallocate runs, and the
                // socket that deallocate returns is passed back to the caller.
                Socket socket = streamAllocation.deallocate(true, false, false);
                streamAllocation.connection = connection;
                connection.allocations.add(reference);
                return socket;
            }

            // Returns the first connection, in the pool's iteration order, that is eligible for
            // the address and listener, after the allocation acquires it; returns null when none
            // is eligible.
            @Override public Connection createConnection( ConnectionConfig pool,
                    Address address, ProxyConfig streamAllocation, ConnectionListener listener) {
                Iterator<Connection> iterator = pool.connections.iterator();
                while (iterator.hasNext()) {
                    Connection connection = iterator.next();
                    if (connection.isEligible(address, listener)) {
                        streamAllocation.acquire(connection, true);
                        return connection;
                    }
                }
                return null;
            }

            // The call must be a RealCall; any other Copyable fails with ClassCastException.
            @Override public IOException wrapError(Copyable copyable, IOException e) {
                return ((RealCall) copyable).timeoutException(e);
            }

            // Appends the name and the trimmed value as two adjacent entries while the name is
            // kept as given; ("Accept", " text ") adds "Accept" and then "text".
            @Override public void reportEvent(HeaderList.Builder builder,
                                              String name, String value) {
                builder.namesAndValues.add(name);
                builder.namesAndValues.add(value.trim());
            }
        };
    }
}
