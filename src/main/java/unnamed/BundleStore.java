/*
 * Process-wide table of Bundles keyed by an int uid. Each accessor locks on the class, and an
 * unknown uid reads back as null.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;

public final class BundleStore {
    public static SparseArray<Bundle> bundles = new SparseArray<>();

    public static synchronized Bundle getBundle(int uid) {
        return bundles.get(uid);
    }

    public static synchronized void putBundle(int uid, Bundle bundle) {
        bundles.put(uid, bundle);
    }

    public static synchronized void removeBundle(int uid) {
        bundles.remove(uid);
    }
}
