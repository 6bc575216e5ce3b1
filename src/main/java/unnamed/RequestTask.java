/*
 * Runs as a named task that hands its payload to the dispatcher of the worker's outer session; an
 * IOException from the dispatch is not rethrown but passed to Session.handleError with that
 * session.
 */
package unnamed;

import java.io.IOException;

public class RequestTask extends NamedRunnable {
  public final Session.Worker worker;
  public final Payload payload;

  public RequestTask(Session.Worker worker, String str, Object[] objArr, Payload payload) {
    super(str, objArr);
    this.worker = worker;
    this.payload = payload;
  }

  @Override
  public void execute() {
    try {
      this.worker.this$0.dispatcher.dispatch(this.payload);
    } catch (IOException e) {
      Session.handleError(this.worker.this$0);
    }
  }
}
