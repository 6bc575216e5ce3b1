/*
 * notifyOptionChanged posts one shared TrackUsageOption on AppEventBus, then sends a broadcast
 * addressed to this app's package.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;

public final class TrackUsageOption {
  public static TrackUsageOption that;

  public static void notifyOptionChanged() {
    // The instance is created on the first call and reused afterwards.
    if (that == null) {
      synchronized (TrackUsageOption.class) {
        if (that == null) {
          that = new TrackUsageOption();
        }
      }
    }
    AppEventBus.post(that);

    final Application app = AppContext2.getApp();
    final Intent intent = new Intent("com.lorsaza.gphone.uninstaller.ActionTrackUsageOptionChanged");
    // setPackage limits delivery to receivers inside this app.
    intent.setPackage(app.getPackageName());
    PermissionUtils.sendBroadcastSafely(app, intent);
  }
}
