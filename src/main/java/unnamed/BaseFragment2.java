package unnamed;

/**
 * Base of the fragments that report a selection to their window.
 */
public abstract class BaseFragment2 extends BaseFragment {
	/** The window hosting a selectable list. */
	public interface OnSelectionCallback {
		void onSelectionChanged(boolean active);
	}
}
