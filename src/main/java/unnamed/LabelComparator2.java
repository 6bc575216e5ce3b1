/*
 * Orders MUAppObj items by label with the application's Collator, so ordering follows locale
 * rules. The Spi constructor argument is ignored.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.mua.MUAppObj;

import java.text.Collator;
import java.util.Comparator;

public class LabelComparator2 implements Comparator {
    public final Collator collator = AppContext2.getApp().getCollator();

    public LabelComparator2(Spi spi) {
    }

    @Override
    public int compare(Object lhsObj, Object rhsObj) {
        // Elements that are not MUAppObj throw ClassCastException here.
        MUAppObj lhs = (MUAppObj) lhsObj;
        MUAppObj rhs = (MUAppObj) rhsObj;

        return collator.compare(lhs.label, rhs.label);
    }
}
