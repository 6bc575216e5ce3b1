/*
 * Abstract service base whose enable switch does nothing: setEnabled stores no value and isEnabled
 * always returns true.
 */
package unnamed;

import android.app.Service;

public abstract class BaseService extends Service {

  public static void setEnabled(boolean enabled) {
  }

  public static boolean isEnabled() {
    return true;
  }
}
