package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator that sorts entries by label using the app's collator.
 */
public class LocaleNameComparator implements Comparator {
    /**
     * Taken once, when the comparator is constructed.
     */
    public final Collator collator = AppContext2.getContext().getCollator();

    public LocaleNameComparator(AppEntrySource source) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        AppEntry first = (AppEntry)o1;
        AppEntry second = (AppEntry)o2;
        return collator.compare(first.label, second.label);
    }
}
