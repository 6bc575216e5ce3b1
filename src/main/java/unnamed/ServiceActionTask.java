/*
 * Carries an action string and a force flag, and when run passes both unchanged to
 * BgSrvc.TopAppNotifier.notifyTopAppChanged.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

public final class ServiceActionTask extends TaskExecutor.NoErrorListener {

    public final String action;
    public final boolean force;

    public ServiceActionTask(String action, boolean force) {
        this.action = action;
        this.force = force;
    }

    @Override
    public void run() {
        BgSrvc.TopAppNotifier.notifyTopAppChanged(action, force);
    }
}
