/*
 * Base for controllers that hold a Context and a ControllerListener; clear drops both references.
 */
package unnamed;

import android.content.Context;

public abstract class BaseController {

  public interface ControllerListener {
    public void onStart();

    public void onStop();
  }

  public interface OnDoneCallback {
    public void onDone();
  }

  public Context context;
  public ControllerListener listener;

  public void clear() {
    context = null;
    listener = null;
  }
}
