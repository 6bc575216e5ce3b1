package unnamed;

import androidx.collection.ArraySet;

import java.util.Collections;

/** The permission names a window was asked to request. */
public final class PermissionSet {
    public final ArraySet<String> names = new ArraySet<>();

    public PermissionSet(String[] permissions) {
        Collections.addAll(names, permissions);
    }

    public boolean contains(String name) {
        return names.contains(name);
    }
}
