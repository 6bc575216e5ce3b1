/*
 * A cjj task that drops bytesToSkip bytes from data, sends a reset with dgb.CANCEL for streamId
 * through connection.鷦, and then removes streamId from connection.醾.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;

public class StreamCancelTask extends cjj {
  public final int streamId;
  public final Buffer data;
  public final int bytesToSkip;
  public final boolean completed;
  public final gos connection;

  public StreamCancelTask(final gos connection, String format,
      Object[] formatArgs,
      final int streamId,
      final Buffer data,
      final int bytesToSkip,
      final boolean completed) {
    super(format, formatArgs);
    this.connection = connection;
    this.streamId = streamId;
    this.data = data;
    this.bytesToSkip = bytesToSkip;
    this.completed = completed;
  }

  @Override
  public void 齃() {
    try {
      // the pushed data is dropped and the stream is reset
      data.skip(bytesToSkip);
      connection.鷦.齃(streamId, dgb.CANCEL);
      // Locking on connection keeps this removal from interleaving with other code that locks the
      // same object.
      synchronized (connection) {
        connection.醾.remove(streamId);
      }
    } catch (IOException ignored) {
    }
  }
}
