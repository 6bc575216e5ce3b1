/*
 * Holds an ItemPopulator host and a view only through weak references, so the holder keeps neither
 * alive; getHost returns null once the host is collected or the reference is null.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class WeakHostHolder {
    public final int kind;
    public WeakReference<View> view;
    public WeakReference<ItemPopulator> host;
    public boolean dirty;

    public WeakHostHolder(ItemPopulator host, int kind) {
        this.host = new WeakReference<ItemPopulator>(host);
        this.kind = kind;
        dirty = false;
    }

    public final ItemPopulator getHost() {
        ItemPopulator result = null;
        if (host != null) {
            result = host.get();
        }
        return result;
    }
}
