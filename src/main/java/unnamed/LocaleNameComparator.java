/*
 * Raw Comparator that casts both arguments to AppObj, so the list it sorts must hold only AppObj;
 * the collator is fetched once per instance and the AppListStore argument is not used.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator that sorts entries by label using the app's collator.
 */
public class LocaleNameComparator implements Comparator {
    public final Collator collator = AppContext2.getContext().getCollator();

    public LocaleNameComparator(AppListStore source) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        AppObj first = (AppObj)o1;
        AppObj second = (AppObj)o2;
        return collator.compare(first.label, second.label);
    }
}
