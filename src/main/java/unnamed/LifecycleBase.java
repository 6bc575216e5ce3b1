package unnamed;

/**
 * A refreshable grid page that knows whether it is the shown page: pausing reaches onFinish, and
 * resuming reaches onBegin when the host activity accepts this page.
 */
public abstract class LifecycleBase extends BaseRefreshFragment implements ActionCallback {
	public final LifecycleFragment.LifecycleHelper lifecycleHelper;

	public LifecycleBase() {
		lifecycleHelper = new LifecycleFragment.LifecycleHelper(this);
	}

	@Override
	public void onPause() {
		lifecycleHelper.dispatchStop();
		super.onPause();
	}

	@Override
	public void onBegin() {
		lifecycleHelper.markStarted();
	}

	@Override
	public void onFinish() {
		lifecycleHelper.visible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.dispatchResume();
	}
}
