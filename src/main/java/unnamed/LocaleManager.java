/*
 * Keeps the app's language choice: a tag saved in private shared preferences is turned into a
 * Locale and pushed into the JVM default, a Configuration and the application Resources. A
 * subclass constructor registers itself as the shared instance, applies the saved tag and listens
 * for configuration changes, so a chosen locale is put back when the system resets it. The static
 * helpers read the locale of a Configuration, format tags and display names, and wrap contexts.
 * reapplyLocale and wrapIfNeeded go through instance and do nothing when no subclass has been
 * constructed. persistLocale is the entry point for a new choice, and reapplyLocale runs the saved
 * choice again against another context.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LocaleManager {
    /**
     * Locale the user picked, or null while the saved tag is empty and the app follows the system;
     * the config listener and wrapIfNeeded read it to decide whether to force a locale.
     */
    public Locale userLocale = null;
    /**
     * Set by the constructor under the class lock; reapplyLocale and wrapIfNeeded treat null as no
     * manager yet and change nothing.
     */
    public volatile static LocaleManager instance;
    /**
     * Parallel arrays loaded lazily by getDisplayNameFor: the name at index i belongs to the code
     * at index i.
     */
    public static String[] specialLocaleNames;
    public static String[] specialLocaleCodes;


    public static Locale getSystemLocale() {
        Locale rv = null;
        // Resources.getSystem() carries the device configuration rather than the app's own
        // resources, so this gives the system choice even after a user locale was applied.
        rv = getConfigLocale(Resources.getSystem().getConfiguration());
        if (rv == null) {
            rv = Locale.getDefault();
        }
        return rv;
    }


    public static void reapplyLocale(Context context) {
        // Takes the same class lock as the constructor, so it cannot run while an instance is
        // still being set up.
        synchronized (LocaleManager.class) {
            String localeTag;

            if (instance == null) {
                return;
            }
            localeTag = instance.getSavedLocaleTag(context);
            // An empty tag means the user never chose a locale, so the context keeps whatever it
            // has.
            if (!TextUtils.isEmpty(localeTag)) {
                instance.applyLocaleTag(context, localeTag);
            }
        }
    }


    public static Context wrapContext(Context base) {
        Context rv = null;
        // wrapIfNeeded returns null both when nothing needs changing and when it updated resources
        // in place, so the caller then keeps base.
        if ((rv = LocaleContextWrapper.wrapIfNeeded(base)) == null) {
            rv = base;
        }
        return rv;
    }


    // "zh" and "zh_TW" are treated as the same locale
    public static boolean localeEquals(String l1, String l2) {
        return l1.equals(l2) || ((l1.equals("zh") || l2.equals("zh")) && (l1.equals("zh_TW") || l2.equals("zh_TW")));
    }


    @Nullable
    public static Locale getConfigLocale(Configuration config) {
        Locale rv = null;
        // From API 24 the first entry of the locale list is the primary locale; on older versions,
        // or when that entry is null, the legacy locale field is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rv = config.getLocales().get(0);
        }
        if (rv == null) {
            rv = config.locale;
        }
        return rv;
    }


    public static Locale getAppLocale() {
        return getCurrentLocale(AppContext.getInstance());
    }


    @NonNull
    public static Locale getCurrentLocale(Context context) {
        Locale rv = null;
        rv = getConfigLocale(context.getResources().getConfiguration());
        return rv == null ? Locale.getDefault() : rv;
    }


    /**
     * Builds the tag form used by the saved preference and the special code table: a locale with
     * language "de" and no country gives just "de"; with a country, language, "_" and country are
     * passed to StringUtils2.concat.
     */
    public static String toLocaleTag(Locale l) {
        String language = l.getLanguage();
        String country = l.getCountry();
        return TextUtils.isEmpty(country) ? language : StringUtils2.concat(language, "_", country);
    }


    public static String getDisplayNameFor(Locale l) {
        String rv = null;

        // The do/while(false) lets break skip straight to the generic display name fallback.
        do {
            // Loaded on first use from the application resources and kept for later calls.
            if (specialLocaleCodes == null) {
                Application app = AppContext.getInstance();
                specialLocaleCodes = app.getResources().getStringArray(R.array.special_locale_codes);
                specialLocaleNames = app.getResources().getStringArray(R.array.special_locale_names);
            }
            if (specialLocaleCodes == null) {
                break;
            }
            String code = toLocaleTag(l);
            int len = specialLocaleCodes.length;
            for (int i = 0; i < len; ++i) {
                if (specialLocaleCodes[i].equals(code)) {
                    rv = specialLocaleNames[i];
                    break;
                }
            }
        } while (false);
        // The fallback is the locale's name written in that locale itself, passed through
        // CommonUtils.capitalizeFirst with the same locale.
        return rv != null ? rv : CommonUtils.capitalizeFirst(l.getDisplayName(l), l);
    }


    /**
     * Mutates config and returns the same object.
     */
    public final Configuration withLocale(Configuration config, Locale locale) {
        // On API 24+ the chosen locale goes first and the device's default list follows without
        // duplicates, e.g. choosing fr_FR with defaults [en_US, fr_FR] gives [fr_FR, en_US], so
        // later entries stay available as further preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ArrayList<Locale> locales = new ArrayList<>();
            locales.add(locale);
            LocaleList localeList = LocaleList.getDefault();
            for (int i = 0; i < localeList.size(); ++i) {
                Locale curLocale = localeList.get(i);
                if (curLocale != null && !locales.contains(curLocale)) {
                    locales.add(curLocale);
                }
            }
            LocaleList localeList2 = new LocaleList(locales.toArray(new Locale[0]));
            config.setLocales(localeList2);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        return config;
    }


    /**
     * Saves the tag first, so getSavedLocaleTag inside applyLocaleTag and applyLocale already sees
     * the new value and sets userLocale to match. Only a real change notifies AppContext and
     * relaunches through StartupActivity, so picking the current locale again does nothing
     * visible.
     */
    public final void persistLocale(Context context, Locale locale, String localeTag) {
        SharedPreferences prefs = context.getSharedPreferences("MyLocalePicker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("locale", localeTag);
        DumpWriter.applyEditor(editor);

        if (applyLocaleTag(context, localeTag)) {
            AppContext.getInstance().onLocaleChanged(locale);
            StartupActivity.launch(context, true);
        }
    }


    public final void applyLocale(Context context, Configuration config, Locale locale) {
        // Any failure setting the JVM default is ignored, and the configuration update still runs.
        try {
            Locale.setDefault(locale);
        }catch (Throwable err) {}
        withLocale(config, locale);

        // An empty saved tag, e.g. after persistLocale with an empty tag, leaves userLocale null,
        // so the config listener won't force this locale back.
        if (TextUtils.isEmpty(getSavedLocaleTag(context))) {
            userLocale = null;
        } else {
            userLocale = locale;
        }

        // Updates the application-wide resources rather than those of the passed context, and
        // stops quietly when either is missing.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }

        Resources res = appContext.getResources();
        if (res == null) {
            return;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }


    // Returns true only when a different locale has been applied.
    public final boolean applyLocaleTag(Context context, String localeTag) {
        String language;
        String country;
        Locale curLocale = null;
        boolean rv = false;

        do {
            // A bare "zh" is treated as shorthand for "zh_TW", matching localeEquals.
            if (localeTag.equals("zh")) {
                localeTag = "zh_TW";
            }
            curLocale = getCurrentLocale(context);
            if (!TextUtils.isEmpty(localeTag)) {
                int len = localeTag.length();
                // Tags are parsed by position: five or more characters take the first two as
                // language and everything after the separator as country, e.g. "pt_BR" gives "pt"
                // and "BR"; exactly two characters are a language alone; any other length, such as
                // three or four, leaves the locale untouched and returns false.
                if (len >= 5) {
                    language = localeTag.substring(0, 2);
                    country = localeTag.substring(3);
                } else if (len == 2) {
                    language = localeTag;
                    country = "";
                } else {
                    break;
                }

                // Also aborts with false when the current locale reports no language.
                if (TextUtils.isEmpty(language) || TextUtils.isEmpty(curLocale.getLanguage())) {
                    break;
                }
            } else {
                // An empty tag means follow the system, so the target becomes the device locale
                // from getSystemLocale.
                Locale locale = getSystemLocale();
                language = locale.getLanguage();
                country = locale.getCountry();
            }

            // Exact language and country comparison: current zh_TW against target zh_TW changes
            // nothing, while zh_CN against zh_TW applies the new locale.
            if (!curLocale.getLanguage().equals(language) || !curLocale.getCountry().equals(country)) {
                Locale locale = null;
                if (TextUtils.isEmpty(country)) {
                    locale = new Locale(language);
                } else {
                    locale = new Locale(language, country);
                }
                // A copy of the context's configuration is modified, so the object returned by
                // getConfiguration is not changed directly.
                applyLocale(context, new Configuration(context.getResources().getConfiguration()), locale);
                rv = true;
            } else {
                // Even without a change userLocale is refreshed, so a saved tag that already
                // matches is still guarded by the config listener.
                if (TextUtils.isEmpty(getSavedLocaleTag(context))) {
                    userLocale = null;
                } else {
                    userLocale = curLocale;
                }
            }
        } while (false);
        return rv;
    }


    /**
     * Only on API 21 to 25 it overwrites config with the base context's resource configuration
     * while keeping the incoming uiMode; on other versions config is left as is. It returns false
     * in every case.
     */
    public static boolean applyActivityConfig(Activity activity, @Nullable Configuration config) {
        if (config != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Configuration tmpConfig = new Configuration();
                int oldUiMode = config.uiMode;
                tmpConfig.setTo(activity.getBaseContext().getResources().getConfiguration());
                tmpConfig.uiMode = oldUiMode;
                config.setTo(tmpConfig);
            }
        }
        return false;
    }


    /**
     * Each construction replaces instance, then applies the saved tag before any listener exists.
     */
    public LocaleManager(Context context) {
        synchronized (LocaleManager.class) {
            instance = this;
            String localeTag = getSavedLocaleTag(context);

            if (!TextUtils.isEmpty(localeTag)) {
                applyLocaleTag(context, localeTag);
            }

            // Restores userLocale after any configuration change that moved the app to another
            // locale; localeEquals stops a reapply when only zh and zh_TW differ. With userLocale
            // null the system change is accepted.
            AppContext.getInstance().addListener(new AppContext.AppListener() {
                @Override
                public void onConfigChanged(Configuration newConfig) {
                    Context appContext = AppContext.getInstance();
                    Locale locale = userLocale;
                    if (locale != null) {
                        Locale curLocale = getCurrentLocale(appContext);
                        String userLocaleTag = toLocaleTag(locale);
                        String curLocaleTag = toLocaleTag(curLocale);
                        if (!localeEquals(userLocaleTag, curLocaleTag)) {
                            applyLocale(appContext, new Configuration(appContext.getResources().getConfiguration()), locale);
                        }
                    }
                }
            });
        }
    }


    /**
     * Any failure reading the preferences yields the empty tag, which callers treat as no user
     * choice.
     */
    public final String getSavedLocaleTag(Context context) {
        String localeTag = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences("MyLocalePicker", Context.MODE_PRIVATE);
            localeTag = prefs.getString("locale", "");
        } catch (Exception err) {
        }
        return localeTag;
    }

    public static class LocaleContextWrapper extends ContextWrapper {
        public LocaleContextWrapper(Context base) {
            super(base);
        }


        /**
         * Returns a wrapper only on API 25+ and only when a locale has to be forced; null tells
         * wrapContext to keep the original context.
         */
        public static LocaleContextWrapper wrapIfNeeded(Context context) {
            synchronized (LocaleManager.class) {

                LocaleManager instance = LocaleManager.instance;
                if (instance == null) {
                    return null;
                }

                Resources res = context.getResources();
                if (res == null) {
                    return null;
                }

                Configuration config = res.getConfiguration();
                // Without a usable primary locale on API 24+ nothing is changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList locales = config.getLocales();
                    if (locales.isEmpty() || locales.get(0) == null) {
                        return null;
                    }
                }
                Locale userLocale = instance.userLocale;

                do {
                    // API 25+: with no user choice, the system locale is forced only when the
                    // context's locale differs from it, e.g. a context still on en while the
                    // device moved to de; a matching or missing context locale breaks out and
                    // returns null.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        if (null == userLocale) {
                            userLocale = LocaleManager.getSystemLocale();

                            Locale curLocale = getConfigLocale(config);
                            if (curLocale == null) {
                                break;
                            }
                            String curLocaleTag = toLocaleTag(curLocale);
                            String userLocaleTag = toLocaleTag(userLocale);
                            if (localeEquals(curLocaleTag, userLocaleTag)) {
                                break;
                            }
                        }
                        instance.withLocale(config, userLocale);
                        // createConfigurationContext gives a new context whose resources use the
                        // changed configuration, and the wrapper marks it as already adjusted.
                        return new LocaleContextWrapper(context.createConfigurationContext(config));
                    }
                    // API 24 and below: the user locale is pushed into the context's own resources
                    // in place and null is still returned, so callers keep the same, now updated,
                    // context.
                    if (null != userLocale) {
                        instance.withLocale(config, userLocale);
                        res.updateConfiguration(config, res.getDisplayMetrics());
                    }
                } while (false);
            }
            return null;
        }
    }
}
