/*
 * Holds two fixed integer ids, for the special locale codes and their names, assigned once when
 * the class loads.
 */
package unnamed;

public final class LocaleArrayIds {

    public static final int special_locale_codes;
    public static final int special_locale_names;

    static {
        special_locale_codes = 2130903077;
        special_locale_names = 2130903078;
    }
}
