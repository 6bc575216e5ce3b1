/*
 * Base for receivers of package size results; subclasses implement onStatsReady and
 * onPackageChanged. Before Oreo the constructor creates an IPackageStatsObserver binder stub that
 * passes each onGetStatsCompleted to onStatsReady. On Oreo and later the stub stays null.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

public abstract class PackageSizeObserver {
    public static final class ObserverStub extends IPackageStatsObserver.Stub {
        public PackageSizeObserver owner;

        public ObserverStub(PackageSizeObserver observer) {
            owner = observer;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            owner.onStatsReady(pStats, succeeded);
        }
    }

    public abstract void onPackageChanged(String packageName);

    public abstract void onStatsReady(PackageStats packageStats, boolean succeeded);

    public ObserverStub stub;

    public PackageSizeObserver() {
        if (!PermissionUtils.isOreoOrLater()) {
            stub = new ObserverStub(this);
        }
    }
}
