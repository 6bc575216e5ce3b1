/*
 * Orders apps by total size, largest first, by negating Long.compare; 50 sorts before 20.
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.util.Comparator;

public class AppObjComparator implements Comparator<AppObj> {

    public AppObjComparator(UsageAppsViewModel viewModel) {}

    @Override public int compare(AppObj lhs, AppObj rhs) {
        return -Long.compare(lhs.getTotalSize(), rhs.getTotalSize());
    }
}
