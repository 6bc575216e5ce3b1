package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentLauncher2 extends BaseWndFragment {
	/**
	 * Opens this window from the given fragment.
	 * @param fragment Base fragment.
	 * @param category Selected category.
	 */
	public static void launch(Fragment fragment, int category) {
		// Replaces the given fragment with this window, passing the category on unchanged.
		safeReplaceFragment(fragment, category, 2130903079, FragmentLauncher2.class);
	}
}
