package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders AppEntry items by label with the shared Collator; other element types throw
 * ClassCastException.
 */
public class NameComparator implements Comparator {
    public final Collator collator;

    public NameComparator(AppListHost host) {
        collator = AppServices.getInstance().getCollator();
    }
    @Override
    public int compare(final Object lhs, final Object rhs) {
        return collator.compare(((AppEntry) lhs).label,
            ((AppEntry) rhs).label);
    }
}
