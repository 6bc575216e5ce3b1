package unnamed;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the fragments that report a selection to their window. Such a fragment is often one
 * page of a window's pager: it loads its data in onReady, once it has a view and is the page
 * shown.
 */
public abstract class BaseFragment2 extends BaseFragment implements ActionCallback {
	/** The window hosting a selectable list. */
	public interface OnSelectionCallback {
		void onSelectionChanged(boolean active);
	}

	/**
	 * True while the fragment has its view and its window shows it: a window with pages tells
	 * which one it shows (FragmentFilter), any other window shows all of its fragments.
	 */
	public boolean isReady() {
		if (!isAdded() || getView() == null || isHidden()) {
			return false;
		}
		final FragmentActivity activity = getActivity();
		return !(activity instanceof FragmentFilter) || ((FragmentFilter) activity).accept(this);
	}

	/** Called when the page is shown with its view (isReady is then true). */
	public void onReady() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isReady()) {
			onReady();
		}
	}

	@Override
	public void onBegin() {
		if (isReady()) {
			onReady();
		}
	}

	@Override
	public void onFinish() {
	}
}
