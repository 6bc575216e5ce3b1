/*
 * Pager adapter whose page count and titles come from an array copied at construction, each title
 * upper-cased with the locale from LocaleManager.getAppLocale.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import java.util.Locale;

public abstract class TitledPagerAdapter extends FragmentTabAdapter {
    public final String[] titles;

    public TitledPagerAdapter(Activity act, FragmentManager fm, String[] titles) {
        super(act, fm);
        int cnt = titles.length;
        this.titles = new String[cnt];
        Locale locale = LocaleManager.getAppLocale();
        for (int i = 0; i < cnt; ++i) {
            this.titles[i] = titles[i].toUpperCase(locale);
        }
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

}
