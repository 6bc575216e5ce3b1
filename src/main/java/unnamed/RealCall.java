/*
 * Runs one HTTP request synchronously through an interceptor chain built from the client's
 * settings. execute may succeed once per instance. It registers the call with the dispatcher,
 * builds and runs the chain, and reports the finish in a finally block. A call timeout armed from
 * client.callTimeout cancels the shared retry interceptor and its connection allocation when its
 * callback runs. clone makes a new, unexecuted call for the same request.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.AsyncTimeout;

public final class RealCall implements Copyable {
  public final HttpClient client;
  public final RetryInterceptor retryInterceptor;
  public final AsyncTimeout timeout;
  public CallEventListener callRecord;
  /**
   * Read and set under this lock, so a second execute throws IllegalStateException.
   */
  public boolean executed;

  public final Request originalRequest;
  public final boolean forWebSocket;

  public RealCall(HttpClient client, Request originalRequest, boolean forWebSocket) {
    this.client = client;
    this.originalRequest = originalRequest;
    this.forWebSocket = forWebSocket;
    // The timeout callback and the chain share this interceptor, so cancelling it affects the
    // request in flight.
    this.retryInterceptor = new RetryInterceptor(client, forWebSocket);
    this.timeout = new AsyncTimeout() {
      // Cancels the call when the call timeout elapses.
      @Override public void 轤() {
        RetryInterceptor interceptor = RealCall.this.retryInterceptor;
        interceptor.canceled = true;
        ConnectionAllocation allocation = interceptor.allocation;
        // A null allocation means no connection is held yet, so only the flag is set.
        if (allocation != null) {
          allocation.cancel();
        }
      }
    };
    this.timeout.齃(client.callTimeout, TimeUnit.MILLISECONDS);
  }

  @Override public Object clone() {
    RealCall call = new RealCall(client, originalRequest, forWebSocket);
    // The clone takes the listener held by the client's FixedListenerFactory and starts
    // unexecuted.
    call.callRecord = ((FixedListenerFactory) client.eventListenerFactory).listener;
    return call;
  }

  public Exchange getResponseWithInterceptorChain() {
    // Build a full stack of interceptors.
    List<CallInterceptor> interceptors = new ArrayList<>();
    interceptors.addAll(client.interceptors);
    interceptors.add(retryInterceptor);
    interceptors.add(new CookieInterceptor(client.cookieJar));
    interceptors.add(new CacheLookupInterceptor(client.cache));
    interceptors.add(new MethodAwareInterceptor(client));
    if (!forWebSocket) {
      interceptors.addAll(client.networkInterceptors);
    }
    interceptors.add(new ServerCallInterceptor(forWebSocket));

    // The chain starts at index 0 with no exchange yet; its three timeouts come from the client.
    CallChain chain = new CallChain(interceptors, null, null, null, 0,
        originalRequest, this, callRecord,
        client.connectTimeout, client.readTimeout, client.writeTimeout);

    return chain.proceed(originalRequest);
  }

  public Exchange execute() {
    try {
      synchronized (this) {
        if (executed) throw new IllegalStateException("Already Executed");
        executed = true;
      }
      retryInterceptor.callStackTrace = PlatformSupport.INSTANCE.getStackTraceForCloseable("response.body().close()");
      timeout.龤();
      try {
        client.dispatcher.executed(this);
        Exchange result = getResponseWithInterceptorChain();
        // A null result becomes IOException("Canceled"), which then passes through
        // timeoutException.
        if (result == null) throw new IOException("Canceled");
        return result;
      } catch (IOException e) {
        e = timeoutException(e);
        throw e;
      } finally {
        // Runs even when the chain throws, keeping the dispatcher's running list correct.
        client.dispatcher.finished(client.dispatcher.runningSyncCalls, this);
      }
    } catch (Throwable t) {
      // Checked exceptions are rethrown as they are rather than wrapped, so callers see the
      // original IOException.
      throw sneakyThrow(t);
    }
  }

  public IOException timeoutException(IOException e) {
    // e is returned unchanged unless the timeout's check is true; otherwise it becomes the cause
    // of a new InterruptedIOException.
    if (!timeout.攢()) return e;
    InterruptedIOException ioe = new InterruptedIOException("timeout");
    if (e != null) {
      ioe.initCause(e);
    }
    return ioe;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public final class AsyncCall extends NamedRunnable {
    protected AsyncCall() {
      super(null, null);
    }

    @Override
    public void execute() {
      throw null;
    }
  }
}
