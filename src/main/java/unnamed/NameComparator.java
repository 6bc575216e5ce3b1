package unnamed;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders AppObj items by label with the shared Collator; other element types throw
 * ClassCastException.
 */
public class NameComparator implements Comparator {
    public final Collator collator;

    public NameComparator(AppListHost host) {
        collator = AppContext2.getInstance().getCollator();
    }
    @Override
    public int compare(final Object lhs, final Object rhs) {
        return collator.compare(((AppObj) lhs).label,
            ((AppObj) rhs).label);
    }
}
