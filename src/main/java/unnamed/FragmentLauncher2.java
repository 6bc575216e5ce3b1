package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentLauncher2 extends BaseWndFragment {
	/**
	 * Shows the sort choice for the given fragment.
	 * @param fragment Base fragment.
	 * @param category Selected sort mode.
	 */
	public static void launch(Fragment fragment, int category) {
		// Shows the sort modes with the given one checked.
		show(fragment, category, 2130903079, FragmentLauncher2.class);
	}
}
