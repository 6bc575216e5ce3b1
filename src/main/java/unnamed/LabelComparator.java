package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator to compare 2 labels
 */
public class LabelComparator implements Comparator {
	public final Collator collator;

	public LabelComparator(AppListLoader loader) {
		collator = AppContext2.getInstance().getCollator();
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments must be AppItem or a ClassCastException follows; order comes from the
		// app-wide Collator.
		final AppItem i1 = (AppItem) o1;
		final AppItem i2 = (AppItem) o2;
		return collator.compare(i1.label, i2.label);
	}
}
