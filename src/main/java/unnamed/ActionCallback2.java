/*
 * Service callback that, when run, sends the add-on service an extras call for the stored target
 * id with no payload.
 */
package unnamed;

import android.os.RemoteException;

public final class ActionCallback2 implements BatteryAddOnHost.ServiceCallback {
    public final int targetId;

    public ActionCallback2(int id) {
        targetId = id;
    }

    @Override public void call(AddOnApi service) throws RemoteException {
        service.sendExtras(targetId, null);
    }
}
