/*
 * A Runnable that, when run, calls AppListFragment5.beginUninstall on its owner with 1 and false.
 */
package unnamed;

public class ProcessRunner implements Runnable {
    public final AppListFragment5 owner;

    public ProcessRunner(AppListFragment5 appListFragment5) {
        this.owner = appListFragment5;
    }

    @Override
    public void run() {
        AppListFragment5.beginUninstall(this.owner, 1, false);
    }
}
