package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;

/**
 * Background task that hands a set of names to {@link AppListStore}.
 */
public final class SetBundleTask extends BaseAsyncLoader {

    public HashSet<String> names;

    public SetBundleTask(Context context, Bundle extras, HashSet<String> names) {
        super(context, extras);
        this.names = names;
    }

    @Override
    public Object loadInBackground() {
        // Hands itself to processNames. The result is always true, whatever processNames does.
        AppListStore.getInstance().processNames(context, args, names, this);
        return true;
    }
}
