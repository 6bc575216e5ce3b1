/*
 * Adds nothing to BaseAlertFragment; it only gives settings screens a shared subtype.
 */
package unnamed;

public class BaseSettingsFragment extends BaseAlertFragment {
}
